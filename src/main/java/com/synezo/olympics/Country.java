/*
 * Holds a name and three medal counts behind plain getters and setters; toString and the natural
 * ordering use only the name, while CompCountryByRank orders by medals.
 */
package com.synezo.olympics;

public class Country implements Comparable<Country> {
    int B;
    int G;
    String N;
    int S;

    public String getName() {
        return this.N;
    }

    public void setName(String name) {
        this.N = name;
    }

    public int getGold() {
        return this.G;
    }

    public void setGold(int gold) {
        this.G = gold;
    }

    public int getSilver() {
        return this.S;
    }

    public void setSilver(int silver) {
        this.S = silver;
    }

    public int getBronze() {
        return this.B;
    }

    public void setBronze(int bronze) {
        this.B = bronze;
    }

    @Override
    public String toString() {
        return this.N;
    }

    @Override
    public int compareTo(Country another) {
        // Case-insensitive, so "china" and "China" compare equal; a null name on either side
        // throws NullPointerException.
        return this.N.compareToIgnoreCase(another.getName());
    }
}
