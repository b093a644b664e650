/*
 * Plain entity holding a category's id, display name and link.
 */
package com.renvezo.radiobox.model;

import orm.schema.base.Entity;

public class Category extends Entity
{
    public int _id;
    public String name;
    public String link;
}
