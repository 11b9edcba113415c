/*
 * Persists a user's display title as a Sugar ORM database record.
 */
package com.alronor.temperature310;

import com.orm.SugarRecord;

public class UserData extends SugarRecord<UserData> {

    String title;

    public UserData() {
    }

    public UserData(String title) {
        this.title = title;
    }

}
