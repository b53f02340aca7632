/*
 * Holds a watchlist's id and display name. Gson serializes only the id and name fields marked with
 * Expose. Two watchlists are equal exactly when their ids are equal, so a probe object built from
 * just the id finds the stored entry.
 */
package com.dorrito.stockapp.watchlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class Watchlist implements Serializable {
    private static final long serialVersionUID = -906320989858411424L;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    private int order;

    public Watchlist() {
    }

    public Watchlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Watchlist watchlist = (Watchlist) o;
        return Objects.equals(id, watchlist.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
