/*
 * Action strings shared by the widget's PendingIntents and its receivers; a click or alarm
 * broadcast is recognised by matching its action to one of these.
 */
package com.torberio.scoopnews.wiget;

public class WidgetUtils {
    static final String WIDGET_REFRESH = "com.torberio.scoopnews.intent.action.REFRESH_WIDGET";
    static final String WIDGET_OPEN_NEWS_DETAIL = "com.torberio.scoopnews.intent.action.OPEN_NEWS";
    static final String WIDGET_OPEN_APP = "com.torberio.scoopnews.intent.action.OPEN_APP";
    static final String WIDGET_UPDATE_ACTION_NEXT = "com.torberio.scoopnews.intent.action.UPDATE_NEXT";
    static final String WIDGET_UPDATE_ACTION_PREV = "com.torberio.scoopnews.intent.action.UPDATE_PREV";
}
