// Stand-in for the vCenter VMODL binding: an option's key and value.
package com.vmware.vim.binding.vim.option;

/**
 * One setting.
 */
public class OptionValue {

   private final String _key;
   private final Object _value;

   public OptionValue(String key, Object value) {
      _key = key;
      _value = value;
   }

   public String getKey() {
      return _key;
   }

   public Object getValue() {
      return _value;
   }
}
