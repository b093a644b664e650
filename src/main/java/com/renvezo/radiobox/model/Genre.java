/*
 * Plain entity for a genre with id, name, link and owning category id.
 */
package com.renvezo.radiobox.model;

import orm.schema.base.Entity;

public class Genre extends Entity
{
    public int _id;
    public int categoryId;
    public String name;
    public String link;
}
