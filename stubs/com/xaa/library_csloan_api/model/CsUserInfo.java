// Stand-in for the maker's loan API library (com.xaa.library_csloan_api): the user's staging (instalment) credit.
package com.xaa.library_csloan_api.model;

public class CsUserInfo {
    private final String externalId;
    private final String creditLimit;
    private final String availableLimit;

    public CsUserInfo(String externalId, String creditLimit, String availableLimit) {
        this.externalId = externalId;
        this.creditLimit = creditLimit;
        this.availableLimit = availableLimit;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getAvailableLimit() {
        return availableLimit;
    }
}
