/*
 * Builds base URLs for the service APIs from a host prefix chosen by environment and country.
 */
package com.braroza.utils.net;

import com.braroza.data.BraroZaData;

/**
 * 接口地址定义
 */

public class ApiUrlDef {

    /**
     * With the sandbox environment or country cn, the environment name becomes the prefix; for
     * example, sandbox gives sandbox., and an empty environment gives no prefix. Every other case
     * uses hk., so an environment name outside cn is ignored.
     */
    private static String getPrefix() {
        String env = BraroZaData.getEvn();
        boolean isSandbox = env.equals("sandbox");
        boolean isChina = BraroZaData.getCountry().equals("cn");

        return isSandbox || isChina ?
                (env.length() > 0 ? env + "." : "")
                : "hk.";
    }

    public static final String getUserApiUrl() {
        return "http://" + getPrefix()
                + "user.api.gamesvc.example/";
    }

    public static final String getGameApiUrl() {
        return "http://" + getPrefix()
                + "game.api.gamesvc.example/";
    }

    public static final String getPayApiUrl() {
        return "http://" + getPrefix()
                + "pay.api.gamesvc.example/";
    }

    public static final String getBbsApiUrl() {
        return "http://" + getPrefix()
                + "bbs.api.gamesvc.example/";
    }
    
    public static final String getDataApiUrl(){
        return "http://"+ getPrefix()
                + "data.api.gamesvc.example:9070/";    
    }
}
