/*
 * Same parsing as ApiRestLikesList, but the parent's URL is replaced with the premium list
 * endpoint.
 */
package me.quadaza.lib;

final class ApiRestPremiumLikesList extends ApiRestLikesList {

    public ApiRestPremiumLikesList() {
        setURL("/rating/list_premium.php?s=" + CoreApiManager.getSession());
    }
}
