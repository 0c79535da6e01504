/*
 * Defines the string keys used in chat metadata. ADDITIONAL_PARAMS is the key GalnotraChat uses to
 * nest the customerDetails map, and the public keys such as EMAIL or PHONE_NUMBER are for callers
 * building that map.
 */
package com.galnotra.ameyochat;

/**
 * Public keys are visible to SDK callers. Package-private ones are used only inside
 * com.galnotra.ameyochat.
 */
public class GalnotraChatConstants {

    public static final String ADDITIONAL_PARAMS = "additionalParameters";
    static final String APPID = "appId";
    /**
     * Holds the same string as APPID, so either constant produces the same key.
     */
    static final String APP_ID = "appId";
    static final String CUSTOMER_CHAT_CLIENT = "customerChatClient";
    static final String CONNECTION_ID = "connectionId";
    static final String CONNECTION_TYPE = "connectionType";
    static final String APPUSER_ID = "appUserId";
    static final String MESSAGE_TIME = "messageTime";
    static final String GET_FEEDBACK = "getFeedBack";
    static final String FEEDBACK_QUESTIONS = "feedbackQuestions";
    public static final String CUSTOMERID = "customer_id";
    public static final String EMAIL = "email";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String GENDER = "gender";
    public static final String CHAT_UNIQUE_ID = "chat_unique_id";
    /**
     * Begins with an underscore, unlike CHAT_UNIQUE_ID, so the two keys never collide.
     */
    static final String UNIQUE_ID = "_unique_id";
    public static final String OTP = "otp";

}
