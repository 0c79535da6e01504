/*
 * Holds one order as scalar fields for status, payment and delivery, a Total of amounts, the
 * ordered items, and shipping, billing and pick-up addresses in nested classes. Every field is
 * private with a getter. Only order_status, payment_method and payid, result, trackid and ref have
 * setters, so those are the only values code can change after the object is built. The class and
 * its nested types implement Serializable, so a whole order with its nested objects can be written
 * into a Bundle or Intent extra as one object.
 */
package com.lorbelia.riva.Checkout.Model;

import com.lorbelia.riva.MyCart.StockResponseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order: the answer of order creation and one element of the order details answer. The payment
 * fields (payid, result, trackid, ref) are filled in after the card payment.
 */
public class OrderResponseModel implements Serializable {
    /**
     * status is an Integer rather than an int, so a missing status stays null, and unboxing it
     * into an int throws NullPointerException.
     */
    private Integer status;
    private String message, order_id, payment_status;
    /**
     * otp_required is also boxed, so it can be null just like status.
     */
    private Integer otp_required;
    private String failure, success, success_url, payment_url;
    private String order_status, order_date, payment_method, shipping_method, customer_phone, delivery_time,
            expected_delivery, firstname;
    /**
     * This field is a primitive int, so it reads 0 when never set, unlike the boxed fields above.
     */
    private int is_store_pickup;
    private String payid, result, trackid, ref;
    private String tracking_name, tracking_number, tracking_url;
    private Total total;
    /**
     * The list starts empty, so an order built without items returns an empty list rather than
     * null. Serializing an order writes this list too, so StockResponseModel.Item must also be
     * Serializable or writing throws NotSerializableException.
     */
    private ArrayList<StockResponseModel.Item> ordered_items = new ArrayList<>();
    private Address shipping_address;
    private Address billing_address;
    private PickUp_Address pickup_address;

    public Integer getStatus() { return status; }
    public String getMessage() { return message; }
    public String getOrder_id() { return order_id; }
    public String getPayment_status() { return payment_status; }
    public Integer getOtp_required() { return otp_required; }
    public String getFailure() { return failure; }
    public String getSuccess() { return success; }
    public String getSuccess_url() { return success_url; }
    public String getPayment_url() { return payment_url; }
    public String getOrder_status() { return order_status; }
    public void setOrder_status(String order_status) { this.order_status = order_status; }
    public String getOrder_date() { return order_date; }
    public String getPayment_method() { return payment_method; }
    public void setPayment_method(String payment_method) { this.payment_method = payment_method; }
    public String getShipping_method() { return shipping_method; }
    public String getCustomer_phone() { return customer_phone; }
    public String getDelivery_time() { return delivery_time; }
    public String getExpected_delivery() { return expected_delivery; }
    public String getFirstname() { return firstname; }
    /**
     * Returns the raw int with no boolean form, so callers compare the number themselves.
     */
    public int is_store_pickup() { return is_store_pickup; }
    public String getPayid() { return payid; }
    public void setPayid(String payid) { this.payid = payid; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getTrackid() { return trackid; }
    public void setTrackid(String trackid) { this.trackid = trackid; }
    public String getRef() { return ref; }
    public void setRef(String ref) { this.ref = ref; }
    public String getTracking_name() { return tracking_name; }
    public String getTracking_number() { return tracking_number; }
    public String getTracking_url() { return tracking_url; }
    public Total getTotal() { return total; }
    /**
     * Returns the stored list itself, so changes made through it change the order.
     */
    public ArrayList<StockResponseModel.Item> getOrdered_items() { return ordered_items; }
    public Address getShipping_address() { return shipping_address; }
    public Address getBilling_address() { return billing_address; }
    public PickUp_Address getPickup_address() { return pickup_address; }

    /** The order's amounts. */
    public static class Total implements Serializable {
        /**
         * Every amount except codfees is kept as text, so arithmetic needs parsing first. codfees
         * is a double that reads 0.0 when not set.
         */
        private String subtotal, shipping, tax, discount, grandtotal, store_credit;
        private double codfees;

        public String getSubtotal() { return subtotal; }
        public String getShipping() { return shipping; }
        public double getCodfees() { return codfees; }
        public String getTax() { return tax; }
        public String getDiscount() { return discount; }
        public String getGrandtotal() { return grandtotal; }
        public String getStore_credit() { return store_credit; }
    }

    /** The address an order goes to or is billed to. */
    public static class Address implements Serializable {
        /**
         * Address is used for both shipping_address and billing_address, so both carry the same
         * set of fields.
         */
        private String firstname, lastname, street, block, house, area, city, region, country_id, country_name,
                postcode, mobile_number, phone_code;

        public String getFirstname() { return firstname; }
        public String getLastname() { return lastname; }
        public String getStreet() { return street; }
        public String getBlock() { return block; }
        public String getHouse() { return house; }
        public String getArea() { return area; }
        public String getCity() { return city; }
        public String getRegion() { return region; }
        public String getCountry_id() { return country_id; }
        public String getCountry_name() { return country_name; }
        public String getPostcode() { return postcode; }
        public String getMobile_number() { return mobile_number; }
        public String getPhone_code() { return phone_code; }
    }

    /** The store an order is picked up from. */
    public static class PickUp_Address implements Serializable {
        private String store_name, address, city, state, store_phone;

        public String getStore_name() { return store_name; }
        public String getAddress() { return address; }
        public String getCity() { return city; }
        public String getState() { return state; }
        public String getStore_phone() { return store_phone; }
    }
}
