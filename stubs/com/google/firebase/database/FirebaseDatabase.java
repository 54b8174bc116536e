// Stand-in for Firebase's FirebaseDatabase, over the JSON file that DatabaseReference reads.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }
}
