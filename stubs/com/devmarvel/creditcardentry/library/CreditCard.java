// Stand-in for CreditCardEntry's card (com.devmarvel), which the registry does not serve: what
// the card form holds.
package com.devmarvel.creditcardentry.library;

public class CreditCard {
    private final String cardNumber;
    private final String securityCode;
    private final Integer expMonth;
    private final Integer expYear;

    public CreditCard(String cardNumber, String securityCode, Integer expMonth, Integer expYear) {
        this.cardNumber = cardNumber;
        this.securityCode = securityCode;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String getCardNumber() { return cardNumber; }
    public String getSecurityCode() { return securityCode; }
    public Integer getExpMonth() { return expMonth; }
    public Integer getExpYear() { return expYear; }
}
