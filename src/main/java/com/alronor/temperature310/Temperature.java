/*
 * Holds one temperature reading, the user id it belongs to and a date value, stored as a table row
 * through Sugar ORM's SugarRecord base class.
 */
package com.alronor.temperature310;

import com.orm.SugarRecord;

public class Temperature extends SugarRecord<Temperature>
{
    public long userId;
    public long date;
    public float temperature;

    public Temperature()
    {

    }

    public Temperature(long userId, long date, float temperature)
    {
        this.userId = userId;
        this.date = date;
        this.temperature = temperature;
    }
}
