/*
 * Keeps a growable list of ints under a key, with index checks that make an out-of-range read
 * return 0 and an out-of-range write do nothing.
 */
package com.teldezo;

import java.util.Vector;

public class IntList extends ParameterBase {
   protected Vector<Integer> values;
   
   IntList(String key)
   {
      super(8, 0, key);
      values = new Vector<Integer>();
   }
   
   int getValue(int i)
   {
      if (i < 0 || i >= values.size())
         return 0;
      
      return values.get(i);
   }
   
   void setValue(int i, int val)
   {
      if (i >= 0 && i < values.size())
         values.set(i, val);
   }

   void addValue(int val)
   {
      values.add(val);
   }
   
   int getCount()
   {
     return values.size();
   }

   void clearValues()
   {
     values.clear();
   }
}
