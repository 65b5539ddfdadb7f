/*
 * Plain value holder for one renewal price entry, filled once through the constructor. Only tax
 * and payPrice can change afterwards, and toString prints all ten fields for logging.
 */
package com.project.xenotictracker.model;

public class RenewPrice {

    private int id, userId;
    private String name,is_deleted, time;
    /**
     * Boxed, so price and payPrice may be null, while tax is a primitive int that defaults to 0.
     */
    private Integer price;
    private String brand_id,type ;
    private int tax;
    private Integer payPrice;

    /**
     * Arguments come in the order id, userId, name, time, price, tax, payPrice, type, brand_id,
     * is_deleted, which differs from the field declarations, so callers must match it by position.
     */
    public RenewPrice(int id, int userId, String name, String time, Integer price, int tax, Integer payPrice, String type, String brand_id, String is_deleted) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.time = time;
        this.price = price;
        this.tax = tax;
        this.payPrice = payPrice;
        this.type = type;
        this.brand_id = brand_id;
        this.is_deleted = is_deleted;
    }

    public int getTax() {
        return tax;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public Integer getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(Integer payPrice) {
        this.payPrice = payPrice;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public Integer getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    /**
     * A null price or payPrice prints as "null" and does not fail.
     */
    @Override
    public String toString() {
        return "RenewPrice{" +
                "id=" + id +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", price=" + price +
                ", tax=" + tax +
                ", payPrice=" + payPrice +
                ", type='" + type + '\'' +
                ", brand_id='" + brand_id + '\'' +
                ", is_deleted='" + is_deleted + '\'' +
                '}';
    }
}
