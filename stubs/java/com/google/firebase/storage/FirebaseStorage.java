// Stand-in for Firebase Storage's FirebaseStorage (firebase-storage is not served): files are kept
// on the stand-in server, under <server>/storage/<path>.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    // System property dalderen.server, else the app's own address.
    static String server() {
        return System.getProperty("dalderen.server", "https://social-app.example");
    }
}
