// Stand-in for the installer runtime, which is not to be had here: what the installer says of its product and vendor.
package com.zerog.ia.installer;

import com.zerog.registry.UUID;

public class InstallerInfoData {
    private String productName;
    private UUID productID;
    private int[] productVersion = {1, 0, 0};
    private String vendorName;
    private UUID vendorID;
    private String vendorURL;
    private String email;
    private String copyright;
    private String productURL;
    private String supportURL;
    private String productDescription;

    public void setProduct(String name, UUID id, int[] version, String description) {
        productName = name;
        productID = id;
        productVersion = version;
        productDescription = description;
    }

    public void setVendor(String name, UUID id, String url, String email) {
        vendorName = name;
        vendorID = id;
        vendorURL = url;
        this.email = email;
    }

    public void setLinks(String copyright, String productURL, String supportURL) {
        this.copyright = copyright;
        this.productURL = productURL;
        this.supportURL = supportURL;
    }

    public String getProductName() {
        return productName;
    }

    public UUID getProductID() {
        return productID;
    }

    public int[] getProductVersion() {
        return productVersion;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getVendorName() {
        return vendorName;
    }

    public UUID getVendorID() {
        return vendorID;
    }

    public String getVendorURL() {
        return vendorURL;
    }

    public String getEmail() {
        return email;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getProductURL() {
        return productURL;
    }

    public String getSupportURL() {
        return supportURL;
    }
}
