package com.quadaza.scade.loader;

import me.quadaza.lib.ApiObjectUser;

public enum UserBadge {
    I_LIKED,    /*я поставил лайк*/
    LIKES_ME,   /*он поставил лайк*/
    FRIEND,     /*постоянно ему нравится*/
    POPULAR,    /*его часто хвалят*/
    MEMBER;     /*пользователь скайда*/

    /**
     * Matches by the constant's name, so renaming a constant changes which badge it checks.
     */
    public boolean checkThisBadge(final ApiObjectUser u){
        return u.checkBadge(this.name());
    }
}
