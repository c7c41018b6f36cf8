/*
 * Orders countries ascending by gold, then silver, then bronze, so a reversed sort puts the leader
 * first.
 */
package com.synezo.olympics;

import java.util.Comparator;

public class CompCountryByRank implements Comparator<Country> {
    @Override
    public int compare(Country lhs, Country rhs) {
        if (lhs.getGold() > rhs.getGold()) {
            return 1;
        }
        if (lhs.getGold() < rhs.getGold()) {
            return -1;
        }
        if (lhs.getSilver() > rhs.getSilver()) {
            return 1;
        }
        if (lhs.getSilver() < rhs.getSilver()) {
            return -1;
        }
        if (lhs.getBronze() > rhs.getBronze()) {
            return 1;
        }
        if (lhs.getBronze() < rhs.getBronze()) {
            return -1;
        }
        // Names compare rhs against lhs, which reverses alphabetical order, so a reversed sort
        // lists tied countries from A to Z.
        return rhs.getName().compareToIgnoreCase(lhs.getName());
    }
}
