/*
 * Pairs an AdvertisingModel with a MerchantListModel in one Serializable object; both fields are
 * public and also have plain accessors.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

public class GatherModel implements Serializable {
    public AdvertisingModel advertisingModel;
    public MerchantListModel merchantListModel;

    public AdvertisingModel getAdvertisingModel() {
        return advertisingModel;
    }

    public void setAdvertisingModel(AdvertisingModel advertisingModel) {
        this.advertisingModel = advertisingModel;
    }

    public MerchantListModel getMerchantListModel() {
        return merchantListModel;
    }

    public void setMerchantListModel(
            MerchantListModel merchantListModel) {
        this.merchantListModel = merchantListModel;
    }

}
