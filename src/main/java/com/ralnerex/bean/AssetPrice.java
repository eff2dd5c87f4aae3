/*
 * Mutable data holder for one asset package: its display texts, image URLs, two integer status
 * fields and a list of pricing entries. Every field has a plain getter and setter with no
 * validation, so any field may be null or zero until set. toString prints all of the fields.
 */
package com.ralnerex.bean;

import java.util.List;

/**
 * 资产包信息
 */
public class AssetPrice {

    private String packageCode;
    private String packageName;
    private String assetDescription;
    private String pictureUrl;
    /**
     * chargeType and isOrder are plain ints with no meaning fixed here; each defaults to 0 when
     * never set.
     */
    private int chargeType;
    private int isOrder;
    private String backgroundImage;
    private String prospectImage;
    private String orderBackgroundPicUrl;
    /**
     * Elements are typed only as Object, so readers must check each element's type. The getter
     * returns the stored list itself, so changes made through it affect this object.
     */
    private List<Object> pricingList;

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAssetDescription() {
        return assetDescription;
    }

    public void setAssetDescription(String assetDescription) {
        this.assetDescription = assetDescription;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getProspectImage() {
        return prospectImage;
    }

    public void setProspectImage(String prospectImage) {
        this.prospectImage = prospectImage;
    }

    public String getOrderBackgroundPicUrl() {
        return orderBackgroundPicUrl;
    }

    public void setOrderBackgroundPicUrl(String orderBackgroundPicUrl) {
        this.orderBackgroundPicUrl = orderBackgroundPicUrl;
    }

    public List<Object> getPricingList() {
        return pricingList;
    }

    public void setPricingList(List<Object> pricingList) {
        this.pricingList = pricingList;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes even when null; for example, an unset
        // packageCode prints as packageCode='null'.
        return "AssetPrice{" +
                "packageCode='" + packageCode + '\'' +
                ", packageName='" + packageName + '\'' +
                ", assetDescription='" + assetDescription + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", chargeType=" + chargeType +
                ", isOrder=" + isOrder +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", prospectImage='" + prospectImage + '\'' +
                ", orderBackgroundPicUrl='" + orderBackgroundPicUrl + '\'' +
                ", pricingList=" + pricingList +
                '}';
    }
}
