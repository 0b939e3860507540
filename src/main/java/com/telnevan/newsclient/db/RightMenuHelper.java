/*
 * Builds the right-side menu as a list of RightMenus items in a fixed order with ids 0 to 7:
 * collect, setting, download, theme, feedback, my comment, search and app. Three flags choose
 * variants. isOffLineRead sets the download item's flag, isNight picks the day or night theme
 * entry, and isHidePoint sets the my-comment item's flag. Each private builder appends one item to
 * the shared static list.
 */
package com.telnevan.newsclient.db;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.model.RightMenus;

import java.util.ArrayList;
import java.util.List;

public class RightMenuHelper {
    /**
     * Shared by every builder method. getRightMenus replaces it on each call, so a list returned
     * earlier is not changed by later calls.
     */
    private static List<RightMenus> right_Menus;

    /**
     * The list has eight items on every call. For example, with isNight=true, isOffLineRead=false
     * and isHidePoint=true you get download with flag false, the day theme entry under id 3, and
     * my comment with flag true.
     */
    public static List<RightMenus> getRightMenus(boolean isNight, boolean isOffLineRead, boolean isHidePoint) {
        right_Menus = new ArrayList<RightMenus>();
        // Call order is list order, so reordering these calls reorders the menu.
        getCollect();
        getSetting();
        if (isOffLineRead) {
            getCloseDownLoad();
        } else {
            getDownLoad();
        }
        if (isNight) {
            getThemeDay();
        } else {
            getThemeNight();
        }
        getFeedBack();
        if (isHidePoint) {
            getMyCommentHidePoint();
        } else {
            getMyComment();
        }
        getSearch();
        getKingmob();
        return right_Menus;
    }

    private static void getCollect() {
        RightMenus collect = new RightMenus();
        collect.setMenu_id(0);
        collect.setMenu_title(R.string.menu_collect);
        collect.setMenu_icon(R.drawable.menu_collect);
        collect.setMenu_flag(false);
        right_Menus.add(collect);
    }

    private static void getSetting() {
        RightMenus setting = new RightMenus();
        setting.setMenu_id(1);
        setting.setMenu_title(R.string.menu_setting);
        setting.setMenu_icon(R.drawable.menu_setting);
        setting.setMenu_flag(false);
        right_Menus.add(setting);
    }

    private static void getDownLoad() {
        RightMenus downLoad = new RightMenus();
        downLoad.setMenu_id(2);
        downLoad.setMenu_title(R.string.menu_download);
        downLoad.setMenu_icon(R.drawable.menu_download);
        downLoad.setMenu_flag(false);
        right_Menus.add(downLoad);
    }

    /**
     * Same id, title and icon as getDownLoad. Only the flag differs, so callers must tell the two
     * states apart by menu_flag.
     */
    private static void getCloseDownLoad() {
        RightMenus downLoad = new RightMenus();
        downLoad.setMenu_id(2);
        downLoad.setMenu_title(R.string.menu_download);
        downLoad.setMenu_icon(R.drawable.menu_download);
        downLoad.setMenu_flag(true);
        right_Menus.add(downLoad);
    }

    private static void getThemeNight() {
        RightMenus theme = new RightMenus();
        theme.setMenu_id(3);
        theme.setMenu_title(R.string.menu_theme_night);
        theme.setMenu_icon(R.drawable.menu_theme_night);
        theme.setMenu_flag(false);
        right_Menus.add(theme);
    }

    /**
     * Shown when night mode is on, so the entry offers the day theme. It keeps id 3, the same as
     * the night entry.
     */
    private static void getThemeDay() {
        RightMenus theme = new RightMenus();
        theme.setMenu_id(3);
        theme.setMenu_title(R.string.menu_theme_day);
        theme.setMenu_icon(R.drawable.menu_theme_day);
        theme.setMenu_flag(false);
        right_Menus.add(theme);
    }

    private static void getFeedBack() {
        RightMenus feedBack = new RightMenus();
        feedBack.setMenu_id(4);
        feedBack.setMenu_title(R.string.menu_feedback);
        feedBack.setMenu_icon(R.drawable.menu_feedback);
        feedBack.setMenu_flag(false);
        right_Menus.add(feedBack);
    }

    private static void getMyComment() {
        RightMenus myComment = new RightMenus();
        myComment.setMenu_id(5);
        myComment.setMenu_title(R.string.menu_mycomment);
        myComment.setMenu_icon(R.drawable.menu_comment);
        myComment.setMenu_flag(false);
        right_Menus.add(myComment);
    }

    /**
     * Identical to getMyComment except that the flag is true.
     */
    private static void getMyCommentHidePoint() {
        RightMenus myComment = new RightMenus();
        myComment.setMenu_id(5);
        myComment.setMenu_title(R.string.menu_mycomment);
        myComment.setMenu_icon(R.drawable.menu_comment);
        myComment.setMenu_flag(true);
        right_Menus.add(myComment);
    }

    /**
     * Unlike the other builders this one never calls setMenu_flag, so the item keeps whatever flag
     * a new RightMenus has.
     */
    private static void getSearch() {
        RightMenus search = new RightMenus();
        search.setMenu_id(6);
        search.setMenu_title(R.string.menu_search);
        search.setMenu_icon(R.drawable.menu_search);
        right_Menus.add(search);
    }

    private static void getKingmob() {
        RightMenus kingmob = new RightMenus();
        kingmob.setMenu_id(7);
        kingmob.setMenu_title(R.string.menu_app);
        kingmob.setMenu_icon(R.drawable.menu_app);
        kingmob.setMenu_flag(false);
        right_Menus.add(kingmob);
    }
}
