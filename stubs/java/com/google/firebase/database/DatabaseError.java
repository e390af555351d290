/*
 * Stand-in for Firebase Realtime Database (not served by the package registries): a failed read.
 * The in-memory tree never fails, so nothing creates one.
 */
package com.google.firebase.database;

/**
 * Unlike the real class, this has no getMessage, getCode or toException.
 */
public class DatabaseError {
}
