/*
 * Plain entity for a region, tied to a country by its id.
 */
package com.renvezo.radiobox.model;

import orm.schema.base.Entity;

public class Region extends Entity
{
    public int _id;
    public int countryId;
    public String name;
    public String alias;
}
