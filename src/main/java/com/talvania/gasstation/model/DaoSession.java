/*
 * Builds and holds one greenDAO session over a SQLite database, giving each of the six entity
 * types its own DAO. The constructor copies each entity's config from the supplied map, gives the
 * copy an identity scope of the requested type, wraps it in a DAO bound to this session, and
 * registers that DAO under its entity class. clear() empties those scopes' cached entities, and
 * the getters hand out the DAOs built once in the constructor.
 */
package com.talvania.gasstation.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs from the map; each holds the identity scope that clear()
     * empties.
     */
    private final DaoConfig vehicleDaoConfig;
    private final DaoConfig fuelTypeDaoConfig;
    private final DaoConfig companyDaoConfig;
    private final DaoConfig additionalServiceDaoConfig;
    private final DaoConfig loyaltyCardDaoConfig;
    private final DaoConfig loyaltyCardDiscountDaoConfig;

    private final VehicleDao vehicleDao;
    private final FuelTypeDao fuelTypeDao;
    private final CompanyDao companyDao;
    private final AdditionalServiceDao additionalServiceDao;
    private final LoyaltyCardDao loyaltyCardDao;
    private final LoyaltyCardDiscountDao loyaltyCardDiscountDao;

    /**
     * Each of the six DAO classes must have an entry in daoConfigMap; a missing key makes get
     * return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope works on this session's copy and leaves the map's
        // shared config as it was.
        vehicleDaoConfig = daoConfigMap.get(VehicleDao.class).clone();
        vehicleDaoConfig.initIdentityScope(type);

        fuelTypeDaoConfig = daoConfigMap.get(FuelTypeDao.class).clone();
        fuelTypeDaoConfig.initIdentityScope(type);

        companyDaoConfig = daoConfigMap.get(CompanyDao.class).clone();
        companyDaoConfig.initIdentityScope(type);

        additionalServiceDaoConfig = daoConfigMap.get(AdditionalServiceDao.class).clone();
        additionalServiceDaoConfig.initIdentityScope(type);

        loyaltyCardDaoConfig = daoConfigMap.get(LoyaltyCardDao.class).clone();
        loyaltyCardDaoConfig.initIdentityScope(type);

        loyaltyCardDiscountDaoConfig = daoConfigMap.get(LoyaltyCardDiscountDao.class).clone();
        loyaltyCardDiscountDaoConfig.initIdentityScope(type);

        // The DAOs are built after every scope is set, because each DAO is handed its finished
        // config.
        vehicleDao = new VehicleDao(vehicleDaoConfig, this);
        fuelTypeDao = new FuelTypeDao(fuelTypeDaoConfig, this);
        companyDao = new CompanyDao(companyDaoConfig, this);
        additionalServiceDao = new AdditionalServiceDao(additionalServiceDaoConfig, this);
        loyaltyCardDao = new LoyaltyCardDao(loyaltyCardDaoConfig, this);
        loyaltyCardDiscountDao = new LoyaltyCardDiscountDao(loyaltyCardDiscountDaoConfig, this);

        // Registering by entity class lets the inherited generic session methods find the right
        // DAO for an entity object or class.
        registerDao(Vehicle.class, vehicleDao);
        registerDao(FuelType.class, fuelTypeDao);
        registerDao(Company.class, companyDao);
        registerDao(AdditionalService.class, additionalServiceDao);
        registerDao(LoyaltyCard.class, loyaltyCardDao);
        registerDao(LoyaltyCardDiscount.class, loyaltyCardDiscountDao);
    }
    
    /**
     * Drops cached entities from each identity scope without touching the database, so later loads
     * read rows from the database again.
     */
    public void clear() {
        vehicleDaoConfig.getIdentityScope().clear();
        fuelTypeDaoConfig.getIdentityScope().clear();
        companyDaoConfig.getIdentityScope().clear();
        additionalServiceDaoConfig.getIdentityScope().clear();
        loyaltyCardDaoConfig.getIdentityScope().clear();
        loyaltyCardDiscountDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO made in the constructor, so all callers of one session
     * share it.
     */
    public VehicleDao getVehicleDao() {
        return vehicleDao;
    }

    public FuelTypeDao getFuelTypeDao() {
        return fuelTypeDao;
    }

    public CompanyDao getCompanyDao() {
        return companyDao;
    }

    public AdditionalServiceDao getAdditionalServiceDao() {
        return additionalServiceDao;
    }

    public LoyaltyCardDao getLoyaltyCardDao() {
        return loyaltyCardDao;
    }

    public LoyaltyCardDiscountDao getLoyaltyCardDiscountDao() {
        return loyaltyCardDiscountDao;
    }

}
