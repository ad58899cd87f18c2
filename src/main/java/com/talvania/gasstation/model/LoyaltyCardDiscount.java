/*
 * Entity row for a discount tied to one loyalty card, with an optional fuel, discount type and
 * amount. Once a DaoSession is attached through __setDaoSession, the entity can load its card
 * lazily and delete, update or refresh itself through its own DAO. The card is cached together
 * with the key it was loaded for, and getLoyaltyCard reloads whenever loyalty_card_id no longer
 * matches that key.
 */
package com.talvania.gasstation.model;

import de.greenrobot.dao.DaoException;

public class LoyaltyCardDiscount {

    private Long id;
    /**
     * Primitive, so never null and 0 until set; this is why setLoyaltyCard refuses a null card.
     */
    private long loyalty_card_id;
    /**
     * Boxed, like discount_type and discount_amount, so these columns can hold null.
     */
    private Long fuel_id;
    private Long discount_type;
    private Double discount_amount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LoyaltyCardDiscountDao myDao;

    private LoyaltyCard loyaltyCard;
    /**
     * Key that the cached loyaltyCard was resolved for; null means it has never been resolved.
     */
    private Long loyaltyCard__resolvedKey;

    public LoyaltyCardDiscount() {
    }

    public LoyaltyCardDiscount(Long id) {
        this.id = id;
    }

    public LoyaltyCardDiscount(Long id, long loyalty_card_id, Long fuel_id, Long discount_type, Double discount_amount) {
        this.id = id;
        this.loyalty_card_id = loyalty_card_id;
        this.fuel_id = fuel_id;
        this.discount_type = discount_type;
        this.discount_amount = discount_amount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getLoyaltyCardDiscountDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getLoyalty_card_id() {
        return loyalty_card_id;
    }

    public void setLoyalty_card_id(long loyalty_card_id) {
        this.loyalty_card_id = loyalty_card_id;
    }

    public Long getFuel_id() {
        return fuel_id;
    }

    public void setFuel_id(Long fuel_id) {
        this.fuel_id = fuel_id;
    }

    public Long getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(Long discount_type) {
        this.discount_type = discount_type;
    }

    public Double getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(Double discount_amount) {
        this.discount_amount = discount_amount;
    }

    /** To-one relationship, resolved on first access. */
    public LoyaltyCard getLoyaltyCard() {
        // Example: a cached key of 5 followed by setLoyalty_card_id(7) makes the check below fail,
        // so card 7 is loaded; a second call with key 7 returns the cache.
        long __key = this.loyalty_card_id;
        // equals receives __key boxed to a Long, so the comparison is by value.
        if (loyaltyCard__resolvedKey == null || !loyaltyCard__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LoyaltyCardDao targetDao = daoSession.getLoyaltyCardDao();
            // The load runs outside the lock; if no row has that key, null is cached along with
            // the key, and later calls return null without querying again.
            LoyaltyCard loyaltyCardNew = targetDao.load(__key);
            // Card and key are written together under the lock, so a synchronized reader never
            // sees one without the other.
            synchronized (this) {
                loyaltyCard = loyaltyCardNew;
            	loyaltyCard__resolvedKey = __key;
            }
        }
        return loyaltyCard;
    }

    /** Sets the to-one relationship; the card must not be null. */
    public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
        if (loyaltyCard == null) {
            throw new DaoException("To-one property 'loyalty_card_id' has not-null constraint; cannot set to-one to null");
        }
        // Stores the card and takes its id as the resolved key, so the next getLoyaltyCard returns
        // this object without a database load.
        synchronized (this) {
            this.loyaltyCard = loyaltyCard;
            loyalty_card_id = loyaltyCard.getId();
            loyaltyCard__resolvedKey = loyalty_card_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so a freshly constructed entity throws here until
        // a session is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
