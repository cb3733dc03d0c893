package com.torrilin.videonews;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Begins with the application id, so the two must stay in step.
     */
    public static final String C2D_MESSAGE = "com.torrilin.videonews.permission.C2D_MESSAGE";
  }
}
