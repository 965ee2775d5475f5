/*
 * Holds the server addresses: rootUrl is put in front of relative file paths and baseUrl in front
 * of the services' API paths. Both can be replaced at run time.
 */
package com.ralvovia.sgframelibrary.service.sige;

public class SgServiceConfig {
    /*Url格式:app名称 + 相对路径 */

    public static String rootUrl = "https://www.shop-app.example";
    public static String baseUrl = "https://www.shop-app.example/SgApp";

    public static void setRootUrl(String url) {
        rootUrl = url;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * A path starting with "/" gets rootUrl put in front of it, e.g. "/img/a.jpg" becomes rootUrl
     * + "/img/a.jpg". Full URLs and empty strings are returned unchanged.
     */
    public static String convertPathToAbsolute(String absolutePathname) {
        return (absolutePathname.length() > 0 && absolutePathname.charAt(0) == '/' ? SgServiceConfig.rootUrl + absolutePathname : absolutePathname);
    }

}
