/*
 * Plain entity for a city, tied by id to its country and region.
 */
package com.renvezo.radiobox.model;

import orm.schema.base.Entity;

public class City extends Entity
{
    public int _id;
    public int countryId;
    public int regionId;
    public String name;
    public String alias;
}
