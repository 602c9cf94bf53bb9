/*
 * setLinkedList fills the adapter from a raw list, parsing each element's toString as a JSON
 * object into a PrefList. The count, items and views all read that one list by position, and
 * getView shows only each item's text. The GameSDK field is only stored and returned here.
 */
package com.syvinia.preferences;

import SDKList.PrefList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import generalClass.GameSDK;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the preferences items that the settings' "pref" array holds, one JSON string each.
 */
public class PrefAdapter extends BaseAdapter {
    private GameSDK gameSDK;
    private LinkedList<PrefList> prefList = new LinkedList<PrefList>();

    public void setGameSDK(GameSDK gameSDK) {
        this.gameSDK = gameSDK;
    }

    public GameSDK getGameSDK() {
        return gameSDK;
    }

    /**
     * Clears first, so each call replaces the items; an element that is not a JSON object throws
     * partway and leaves the items parsed before it.
     */
    public void setLinkedList(ArrayList prefArray) throws JSONException {
        prefList.clear();
        for (Object item : prefArray) {
            prefList.add(new PrefList(new JSONObject(item.toString())));
        }
    }

    public LinkedList<PrefList> getPrefList() {
        return prefList;
    }

    public PrefList getPrefList(int position) {
        return prefList.get(position);
    }

    @Override
    public int getCount() {
        return prefList.size();
    }

    @Override
    public Object getItem(int position) {
        return getPrefList(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is a TextView; the padding is in pixels.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        textView.setPadding(40, 30, 40, 30);
        textView.setText(getPrefList(position).getText());
        return textView;
    }
}
