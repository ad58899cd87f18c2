/*
 * Empty event; CompanyLocationsActivity answers it by fetching company locations from the server.
 */
package com.talvania.gasstation.events;

public class GetCompanyLocationsEvent {

    public GetCompanyLocationsEvent() {
    }

}
