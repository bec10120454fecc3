package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class CollectorException extends Exception {

  static final long serialVersionUID = 2L;  // for serialization compatibility
  // ---------------------------------------------------------------------------
  // Class Constants
  // ---------------------------------------------------------------------------

  // Specifies the locations of collector message catalog
  // This is usually a collector-specific catalog name, but can be the name of
  // the message catalog
  public static final String COMMON_MESSAGE_CATALOG =
      "com.ibm.jac.msg.CollectorMessages";

  // maximum length of the database message field
  private static int DB_MSG_FIELD_LENGTH = 500;

  // delimiter for stack trace elements in a message field
  private static char DELIMITER = '|';

  // ---------------------------------------------------------------------------
  // Instance variables
  // ---------------------------------------------------------------------------

  // Message key associated with the exception
  private String errorMsgKey = null;

  // Default message associated with the exception
  private String errorMsg;

  // Specifies the locations of collector message catalog
  // This is usually a collector-specific catalog name, but can be the name of
  // the message catalog
  private String errorMsgCatalog = COMMON_MESSAGE_CATALOG;

  // Optional list of parameters for the message
  private Object[] errorParams = null;

  // List of causes (java.lang.Exception objects)
  // specified for this collector exception
  private ArrayList errorCauses = null;

  // list of additional error messages added to the exception
  private ArrayList additionalMessages = null;

  // list of collector exceptions this exception reports together
  private ArrayList collectorExceptions = null;

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   *  Creates a new CollectorException.
   * <p>
   * This is the simplest form of constructor, and is not recommended
   * for most purposes.  It is recommended that a key be supplied associated
   * with the error message.
   * <p>
   * @param errorMsg The error description text.
   */
  public CollectorException(String errorMsg) {
    super(errorMsg);
    this.errorMsg = errorMsg;
  }

  /**
   *  Creates a new CollectorException.
   * <p>
   * This is the simplest form of constructor, and is not recommended
   * for most purposes.  It is recommended that a key be supplied associated
   * with the error message.
   * <p>
   * @param errorMsg The error description text.
   * @param cause The Exception that caused this CollectorException to be thrown.
   */
  public CollectorException(String errorMsg, Exception cause) {
    super(errorMsg);
    this.errorMsg = errorMsg;
    addErrorCause(cause);
  }

  /**
   *  Creates a new CollectorException.
   * <p>
   * This is the recommended form of the constructor, if all messages are held
   * within the com.ibm.jac.msg.CollectorMesages message catalog.  If a
   * collector-specific message catalog is used, supply the name of the message
   * catalog in one of the constructor forms that take a catalog name.
   * <p>
   * @param errorMsgKey The error's message key.
   * @param errorMsg The error description text.  It should refer to errorMsgKey.
   * @param errorParams The list of parameters required for the message.
   *
   */
  public CollectorException(String errorMsgKey, String errorMsg, Object[] errorParams) {
    super(errorMsg);
    this.errorMsgKey = errorMsgKey;
    this.errorMsg = errorMsg;
    this.errorParams = errorParams;
  }

  /**
   *  Creates a new CollectorException.
   * <p>
   * This is the recommended form of the constructor, if all messages are held
   * within the com.ibm.jac.msg.CollectorMesages message catalog.  If a
   * collector-specific message catalog is used, supply the name of the message
   * catalog in one of the constructor forms that take a catalog name.
   * <p>
   * @param errorMsgKey The error's message key.
   * @param errorMsg The error description text.  It should refer to errorMsgKey.
   * @param errorParams The list of parameters required for the message.
   * @param cause The Exception that caused this CollectorException to be thrown.
   */
  public CollectorException(String errorMsgKey, String errorMsg, Object[] errorParams, Exception cause) {
    super(errorMsg);
    this.errorMsgKey = errorMsgKey;
    this.errorMsg = errorMsg;
    this.errorParams = errorParams;
    addErrorCause(cause);
  }

  /**
   * Creates a new CollectorException.
   * @param errorMsgKey The error's message key.
   * @param errorMsgCatalog The name of the collector-specific message catalog
   * @param errorMsg The error description text.  It should refer to errorMsgKey.
   * @param errorParams The list of parameters required for the message.
   */
  public CollectorException(String errorMsgKey, String errorMsgCatalog, String errorMsg, Object[] errorParams) {
    super(errorMsg);
    this.errorMsgKey = errorMsgKey;
    this.errorMsg = errorMsg;
    this.errorParams = errorParams;
    this.errorMsgCatalog = errorMsgCatalog;
  }

  /**
   * Creates a new CollectorException.
   * @param errorMsgKey The error's message key.
   * @param errorMsgCatalog The name of the collector-specific message catalog
   * @param errorMsg The error description text.  It should refer to errorMsgKey.
   * @param errorParams The list of parameters required for the message.
   * @param cause The Exception that caused this CollectorException to be thrown.
   */
  public CollectorException(String errorMsgKey, String errorMsgCatalog, String errorMsg, Object[] errorParams, Exception cause) {
    super(errorMsg);
    this.errorMsgKey = errorMsgKey;
    this.errorMsg = errorMsg;
    this.errorParams = errorParams;
    this.errorMsgCatalog = errorMsgCatalog;
    addErrorCause(cause);
  }

  /**
   * Creates a new CollectorException that reports several collector exceptions.
   * @param collectorExceptions The list of CollectorExceptions to report.
   */
  public CollectorException(ArrayList collectorExceptions) {
    this.collectorExceptions = collectorExceptions;
  }

  // ---------------------------------------------------------------------------
  // Instance methods to support additional messages
  // ---------------------------------------------------------------------------


  /**
   * Adds an additional message to the list of messages used to construct the
   * message that is generated when this exception is caught
   * @param message The collector V2 message to be added to the exception's
   *                message list.
   */
  public void addErrorMessage(Message message) {
    if (additionalMessages == null) {
      additionalMessages = new ArrayList();
    }
    additionalMessages.add(message);
  }

  /**
   * Adds an exception to the list of causes specified for the collector
   * exception
   * @param cause The exception that caused this exception to be thrown
   */
  public void addErrorCause(Exception cause) {
    if (errorCauses == null) {
      errorCauses = new ArrayList();
    }
    errorCauses.add(cause);
  }

  /**
   * Retrieves the list of error causes associated with this exception.
   * @return An array of Exceptions that are considered the cause of this
   * exception.
   */
  public Exception[] getErrorCauses() {
    if (errorCauses == null) {
      return new Exception[0];
    }
    return (Exception[]) errorCauses.toArray(new Exception[errorCauses.size()]);
  }

  /**
   * Returns the key used to retrieve the error message from a collector
   * message catalog.
   * @return errorMsgKey A string specifying the key associated with this
   * collector exception.
   */
  public String getErrorMsgKey() {
    return errorMsgKey;
  }

  // ---------------------------------------------------------------------------
  // Collector Exception Handling
  // ---------------------------------------------------------------------------

  /**
   * Converts this collector exception to a collector V2 message.
   * @param collector The collector object used to report this exception.
   * @param withStackTrace True if the stack trace should be included with
   *                       the error message and false otherwise.
   * @return A collector message object containing the error message information.
   */
  private Message getCollectorMessage(CollectorV2 collector,
                                      boolean withStackTrace) {

    Message errMsg = null;
    if (errorMsgKey == null) {
      errMsg = collector.errorMessage(errorMsg);
    }
    else {
      errMsg = collector.errorMessage(errorMsgKey, errorMsgCatalog,
                                                    errorMsg, errorParams);
    }

    // add the stack trace if specified
    if (withStackTrace) {
      insertStackTraceInfo(errMsg, this);
    }

    return errMsg;
  }

  /**
   * Inserts component information from a java exception stack trace into a
   * Collector error message
   * @param message The error message to update with the stack trace information
   * @param cause The exception which caused the error.
   */
  private static void insertStackTraceInfo(Message message, Exception cause) {

    try {

      // create a new string containing the Stack trace elements
      Vector record = message.getDataVector();
      String DBValue = (String) ((Object[]) record.get(1))[0];

      // the database message length will be limited, so the maximum
      // number of elements written
      StringBuffer errorStackBufDB = new StringBuffer(DB_MSG_FIELD_LENGTH);
      errorStackBufDB.append(DBValue);

      CharArrayWriter catcher = new CharArrayWriter();
      cause.printStackTrace(new PrintWriter(catcher));

      String stackTraceString = catcher.toString();
      String[] elements = splitString(stackTraceString, "\r\n\t");

      // no line breaks were found, so attempt to split by CR, LF or tab
      if (elements.length == 1) {
        elements = splitString(elements[0], "\n\t");
      }
      if (elements.length == 1) {
        elements = splitString(elements[0], "\r\t");
      }

      int i = 0;

      // create the first element header: 's(n)'
      String header = new String( " " + DELIMITER + "(" + i + ") ");
      while (i < elements.length &&
             (errorStackBufDB.length() + elements[i].length() + header.length())
             < errorStackBufDB.capacity()) {

        // append the element to the string buffer
        errorStackBufDB.append(header);
        errorStackBufDB.append(elements[i]);

        // increment the counter, and create a new element index
         i = i+1;
         header = new String(DELIMITER + "(" + i + ") ");
      }

      // replace the error message value in the database with the string buffer containing the stack trace
      ((Object[]) record.get(1))[0] = errorStackBufDB.toString();
    }
    // if an exception occurs, print some diagnostic information
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Splits a string on the specified characters, and produces an array of
   * strings containing the information from the original string.
   * @param s The string to split
   * @param characters The set of characters used to split the string
   * @return A String array containing the elements from the source string
   */
  private static String[] splitString(String s, String characters) {

    StringTokenizer tokenizer = new StringTokenizer(s, characters);
    ArrayList lines = new ArrayList();

    // add each line in the stack trace to the ArrayList
    while (tokenizer.hasMoreTokens()) {
      lines.add(tokenizer.nextToken());
    }

    // create an array to hold the values from the ArrayList
    String[] elements = new String[lines.size()];
    for (int i = 0; i < elements.length; i++) {
      elements[i] = (String) lines.get(i);
    }

    return elements;
  }

  /**
   * Converts this collector exception into an array of one or more error
   * messages.  The first element in the returned array will always be the
   * error message for this collector exception.  If additional messages have
   * been specified for this collector exception, they will be appended to the
   * collector exception error message and included in the message array.  If
   * error causes have been added, information from the associated exceptions
   * will be added to the returned message list.
   * @param collector The collector object used to generate these errors.
   * @return An array of one or more error messages associated with this collector
   *         exception.
   */
  public Message[] getErrorMessages(CollectorV2 collector) {

    // an exception that reports several collector exceptions returns the messages of each
    if (collectorExceptions != null) {
      ArrayList list = new ArrayList();
      Iterator iter = collectorExceptions.iterator();
      while (iter.hasNext()) {
        list.addAll(Arrays.asList(((CollectorException) iter.next()).getErrorMessages(collector)));
      }
      return (Message[]) list.toArray(new Message[list.size()]);
    }

    Message errMsg = getCollectorMessage(collector, true);

    // add error cause information to the message if specified
    if (errorCauses != null) {
      Iterator iter = errorCauses.iterator();
      while (iter.hasNext()) {
        Exception cause = (Exception) iter.next();
        insertStackTraceInfo(errMsg, cause);
      }
    }

    // if additional messages have been specified, add them to the message array
    // created to hold the messages
    // The first message will be this collector exception's message
    Message[] messages = null;
    if (additionalMessages != null) {
      messages = new Message[additionalMessages.size() + 1];
      messages[0] = errMsg;
      int i = 1;
      Iterator iter = additionalMessages.iterator();
      while (iter.hasNext()) {
        messages[i++] = (Message) iter.next();
      }
    }

    // just create an array of one message object containing the collector
    // exception's message
    else {
      messages = new Message[1];
      messages[0] = errMsg;
    }

    return messages;
  }

  /**
   * Creates an array of collector V2 error messages from an exception.  This
   * method is usually called when handling an exception that has no associated
   * CollectorException.
   * @param collector The collector object used to generate these errors.
   * @param exception The exception to be converted to an error message array.
   * @return An array containing the single error message corresponding to
   *         the specified exception.
   */
  public static Message[] createErrorMessagesFromException(CollectorV2 collector,
                                                           Exception exception) {
    return createErrorMessagesFromException(collector, exception, "executeV2");
  }

  /**
   * Creates an array of collector V2 error messages from an exception.  This
   * method is usually called when handling an exception that has no associated
   * CollectorException.
   * @param collector The collector object used to generate these errors.
   * @param exception The exception to be converted to an error message array.
   * @param methodName The name of the method in which the exception occurred.
   * @return An array containing the single error message corresponding to
   *         the specified exception.
   */
  public static Message[] createErrorMessagesFromException(CollectorV2 collector,
                                                           Exception exception,
                                                           String methodName) {
    Message message =collector.errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
                                  "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}",
                                  new Object[] {collector.getClass().getName(), methodName, exception.getClass().toString()});
    insertStackTraceInfo(message, exception);

    Message [] msgs = new Message[1];
    msgs[0] = message;
    return msgs;
  }

  /*
   * Override toString() method to format collector specific error messages,
   * if you prefer to not using the trace facility available in the Collector class.
   */
  public String toString() {
    // prepend the classname to the string.
    String msg = getClass().getName() + ": ";

    // errorMsgKey == null means this is not a collector specific error.
    if (errorMsgKey == null)
      return msg + (errorMsg == null ? "" : errorMsg);

    // Collector specific.
    else {
      String szKey = errorMsgKey + " ";
      if (errorMsg != null) {
        MessageFormat mf = new MessageFormat(errorMsg);
        mf.applyPattern(errorMsg);
        szKey += mf.format(errorParams);
      }

      return msg + szKey;
    } // else.
  }
}
