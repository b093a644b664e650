/*
 * Plain entity for a playlist entry; trackId is nullable, unlike the other numeric fields.
 */
package com.renvezo.radiobox.model;

import orm.schema.base.Entity;

public class Playlist extends Entity
{
    public int _id;
    public Long trackId;
    public int stationId;
    public String name;
    public long created;
}
