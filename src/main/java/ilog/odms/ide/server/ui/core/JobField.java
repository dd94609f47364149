/*
 * Holds one typed value of a job table cell (an int, a string or a date) and turns it into display
 * text or compares it with another value of the same kind.
 */
package ilog.odms.ide.server.ui.core;

import com.ibm.icu.text.DateFormat;

import java.util.Date;

public class JobField {
  public enum Type {
    Int,
    Date,
    String
  }
  
  /**
   * One short date-and-time formatter is shared by all instances.
   */
  private static DateFormat _dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
      
  private Type _type;
  
  private int _intValue;
  private String _stringValue;
  private Date _dateValue;
  
  public JobField(int value) {
    _type = Type.Int;
    _intValue = value;
  }
  
  public JobField(String value) {
    _type = Type.String;
    _stringValue = value;
  }
  
  public JobField(Date value) {
    _type = Type.Date;
    _dateValue = value;
  }
  
  public int getIntValue() {
    return _intValue;
  }
  
  public String getStringValue() {
    return _stringValue;
  }
  
  public Date getDateValue() {
    return _dateValue;
  }
  
  public Type getType() {
    return _type;
  }
  
  /**
   * An int of -1 shows _stringValue instead of a number, and the int constructor leaves that field
   * unset.
   */
  public String getDisplayValue() {
    switch (_type) {
      case Int:
        if (_intValue != -1) {
          return Integer.toString(_intValue);
        }
        return _stringValue; // empty cell

      case String:
        return _stringValue;
        
      case Date:
        return _dateFormat.format(_dateValue);

      default:
        return "";
    }
  }
  
  /**
   * Reads the other field's value for this field's type, so both must have the same type and, for
   * dates, non-null dates. Ints and date milliseconds are ordered numerically, strings
   * lexicographically.
   */
  public int compareTo(JobField other) {
    switch (_type) {
      case Int:
        return Double.compare(_intValue, other._intValue);
        
      case Date:
        return Double.compare(_dateValue.getTime(), other._dateValue.getTime());

      case String:
        return _stringValue.compareTo(other._stringValue);

      default:
        return 0;
    }
  }
}
