/*
 * Local greenDAO store for reference data synced from a server: companies, fuel types, loyalty
 * cards, their discounts and additional services. The constructor opens a writable SQLite database
 * and one DaoSession that every method uses. saveServerDataToDatabase upserts a server response
 * and records its update time, and the query methods read the tables back.
 * saveLoyaltyCardSelection and resetLoyaltyCardSelection maintain the per-card selected flag that
 * the active-card and discount queries filter on.
 */
package com.talvania.gasstation.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.talvania.gasstation.api.response.ServerDatabaseResponse;
import com.talvania.gasstation.model.AdditionalService;
import com.talvania.gasstation.model.AdditionalServiceDao;
import com.talvania.gasstation.model.Company;
import com.talvania.gasstation.model.CompanyDao;
import com.talvania.gasstation.model.DaoMaster;
import com.talvania.gasstation.model.DaoSession;
import com.talvania.gasstation.model.FuelType;
import com.talvania.gasstation.model.FuelTypeDao;
import com.talvania.gasstation.model.LoyaltyCard;
import com.talvania.gasstation.model.LoyaltyCardDao;
import com.talvania.gasstation.model.LoyaltyCardDiscount;
import com.talvania.gasstation.model.LoyaltyCardDiscountDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TalvaniaDatabase {
    public static final String TAG = "TalvaniaDatabase";
    Context context;
    DaoMaster daoMaster;
    DaoSession daoSession;

    public TalvaniaDatabase(Context context) {
        this.context = context;
        // Opens or creates the database file "gas_station_db"; greenDAO's DevOpenHelper drops and
        // recreates all tables when the schema version rises, so local data such as card
        // selections does not survive such an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this.context, "gas_station_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public void saveServerDataToDatabase(ServerDatabaseResponse response) {
        // A response whose status is false leaves the database and the stored sync time untouched.
        if (response.isStatus()) {
            CompanyDao companyDao = daoSession.getCompanyDao();
            FuelTypeDao fuelTypeDao = daoSession.getFuelTypeDao();
            LoyaltyCardDao loyaltyCardDao = daoSession.getLoyaltyCardDao();
            LoyaltyCardDiscountDao loyaltyCardDiscountDao = daoSession.getLoyaltyCardDiscountDao();
            AdditionalServiceDao additionalServiceDao = daoSession.getAdditionalServiceDao();

            // insertOrReplace keys on each entity's primary key, so rows sent again are
            // overwritten rather than duplicated.
            for (Company company : response.getCompanies())
                companyDao.insertOrReplace(company);

            for (FuelType fuelType : response.getFuelTypes())
                fuelTypeDao.insertOrReplace(fuelType);

            for (LoyaltyCard loyaltyCard : response.getLoyaltyCards()) {
                // The selected flag lives only on the device, so the stored card's value is copied
                // onto the server card before it replaces the row; without this a sync would clear
                // the user's choice.
                LoyaltyCard existingCard = loyaltyCardExists(loyaltyCard);
                if (existingCard != null) {
                    loyaltyCard.setSelected(existingCard.getSelected());
                    loyaltyCardDao.insertOrReplace(loyaltyCard);
                } else {
                    loyaltyCardDao.insertOrReplace(loyaltyCard);
                }
            }

            for (LoyaltyCardDiscount loyaltyCardDiscount : response.getLoyaltyCardDiscounts())
                loyaltyCardDiscountDao.insertOrReplace(loyaltyCardDiscount);

            for (AdditionalService additionalService : response.getAdditionalServices())
                additionalServiceDao.insertOrReplace(additionalService);

            // Written only after all inserts, formatted as yyyy-MM-dd'T'HH:mm:ss with an English
            // locale so digits and layout do not vary with the device language.
            Date dateFromServer = response.getLastUpdate();
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            String serverLastVersion = serverDateFormat.format(dateFromServer);

            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("database_last_sync_time", serverLastVersion).apply();
        }
    }

    /**
     * Looks up a card by primary key and returns the stored row or null; only the id of the
     * argument is read.
     */
    public LoyaltyCard loyaltyCardExists(LoyaltyCard loyaltyCard) {
        QueryBuilder<LoyaltyCard> qb = daoSession.getLoyaltyCardDao().queryBuilder();
        // The Query returned by build() is discarded. Conditions added afterwards still apply,
        // because list builds a fresh query from the builder.
        qb.build();
        qb.where(LoyaltyCardDao.Properties.Id.eq(loyaltyCard.getId()));
        List<LoyaltyCard> selected = qb.list();

        if (selected.size() == 0)
            return null;
        else {
            return selected.get(0);
        }
    }

    public List<Company> getCompanies() {
        QueryBuilder<Company> qb = daoSession.getCompanyDao().queryBuilder();
        qb.build();
        return qb.list();
    }

    public List<Company> getCompaniesWithLoyaltyCards() {
        QueryBuilder<Company> qb = daoSession.getCompanyDao().queryBuilder();
        qb.build();
        // Keeps only companies whose loyalty_card_count is above zero.
        qb.where(CompanyDao.Properties.Loyalty_card_count.gt(0));
        return qb.list();
    }

    public List<FuelType> getFuelTypes() {
        QueryBuilder<FuelType> qb = daoSession.getFuelTypeDao().queryBuilder();
        qb.build();
        return qb.list();
    }

    public List<LoyaltyCard> getLoyaltyCards() {
        QueryBuilder<LoyaltyCard> qb = daoSession.getLoyaltyCardDao().queryBuilder();
        qb.build();
        return qb.list();
    }

    public List<LoyaltyCard> getLoyaltyCardsForCompany(long companyId) {
        QueryBuilder<LoyaltyCard> qb = daoSession.getLoyaltyCardDao().queryBuilder();
        qb.build();
        qb.where(LoyaltyCardDao.Properties.Company_id.eq(companyId));

        return qb.list();
    }

    public LoyaltyCard getActiveLoyaltyCardForCompany(long companyId) {
        QueryBuilder<LoyaltyCard> qb = daoSession.getLoyaltyCardDao().queryBuilder();
        qb.build();
        // Both conditions must hold, the company matches and selected equals 1; when several cards
        // match, the first row returned is used, and no match gives null.
        qb.where(qb.and(LoyaltyCardDao.Properties.Company_id.eq(companyId),
                LoyaltyCardDao.Properties.Selected.eq(1)));
        List<LoyaltyCard> selected = qb.list();

        if (selected.size() == 0)
            return null;
        else {
            return selected.get(0);
        }
    }

    public List<LoyaltyCardDiscount> getLoyaltyCardDiscounts() {
        QueryBuilder<LoyaltyCardDiscount> qb = daoSession.getLoyaltyCardDiscountDao().queryBuilder();
        qb.build();
        return qb.list();
    }

    /**
     * Gathers the discounts of every selected card across all companies by walking each card's
     * discount relation; the result is empty when no card is selected or the selected cards carry
     * no discounts.
     */
    public List<LoyaltyCardDiscount> getActiveLoyaltyCardsDiscounts() {
        QueryBuilder<LoyaltyCard> qb = daoSession.getLoyaltyCardDao().queryBuilder();
        qb.build();
        qb.where(LoyaltyCardDao.Properties.Selected.eq(1));
        List<LoyaltyCard> selected = qb.list();
        List<LoyaltyCardDiscount> discounts = new ArrayList<>();

        for (LoyaltyCard loyaltyCard : selected) {
            for (LoyaltyCardDiscount loyaltyCardDiscount : loyaltyCard.getLoyaltyCardDiscountList()) {
                discounts.add(loyaltyCardDiscount);
            }
        }

        return discounts;
    }

    public List<AdditionalService> getAdditionalServices() {
        QueryBuilder<AdditionalService> qb = daoSession.getAdditionalServiceDao().queryBuilder();
        qb.build();
        return qb.list();
    }

    /**
     * Makes id the only selected card of its company: with cards 3, 4 and 5 and id 4, card 4 gets
     * 1 and cards 3 and 5 get 0. If id is not one of that company's cards, all of them end up at
     * 0; cards of other companies are not touched.
     */
    public void saveLoyaltyCardSelection(long id, long companyId) {
        List<LoyaltyCard> cards = getLoyaltyCardsForCompany(companyId);
        LoyaltyCardDao dao = daoSession.getLoyaltyCardDao();

        for (LoyaltyCard card : cards) {
            if (card.getId() == id) {
                card.setSelected(1);
            } else {
                card.setSelected(0);
            }

            dao.insertOrReplace(card);
        }
    }

    /**
     * Clears the selected flag of one card by id; nothing changes when no card has that id.
     */
    public void resetLoyaltyCardSelection(long id) {
        LoyaltyCardDao dao = daoSession.getLoyaltyCardDao();
        QueryBuilder<LoyaltyCard> qb = dao.queryBuilder();
        qb.build();
        qb.where(LoyaltyCardDao.Properties.Id.eq(id));
        List<LoyaltyCard> cards = qb.list();

        if (cards.size() == 1) {
            LoyaltyCard card = cards.get(0);
            card.setSelected(0);
            dao.insertOrReplace(card);
        }
    }
}
