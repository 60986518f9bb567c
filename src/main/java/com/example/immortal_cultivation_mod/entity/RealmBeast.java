package com.example.immortal_cultivation_mod.entity;

/** A beast that holds a cultivation realm (0 mortal .. 9 tribulation). */
public interface RealmBeast {
    int beastRealm();

    void setBeastRealm(int realm);
}
