/*
 * Contract for items that supply a display name and an integer id.
 */
package com.galnovex.chaoke.base.esn.model;

public interface ItabData {

   public String getName();
   
   public int getId();
}
