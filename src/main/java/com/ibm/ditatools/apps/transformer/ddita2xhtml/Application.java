package com.ibm.ditatools.apps.transformer.ddita2xhtml;

import com.ibm.ditatools.apps.transformer.common.AbstractCommandLine;
import com.ibm.ditatools.apps.transformer.common.ApplicationException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

/**
 * IDWB ZIP Conversion Tool for IBM Knowledge Centers (KC)
 * <br>
 * This is the main application program class.  It is responsible for handling command parameters,
 * setup and printing of command app usage information and the high-level control of the processing.
 * @see AbstractCommandLine
 * @see ConvertZIPFile
 */
public class Application extends AbstractCommandLine{
   
   //Copyright label - no functional impact
   private static final String COPYRIGHT         = "\u00A9 Copyright IBM Corporation 2012, 2013.";
   
   //Application static elements
   private static final String APPNAME           = "IDWB ZIP Conversion Tool for KC";
   private static final String APPPROGRAM        = "idwb_dditazipconverter_4.5.2.jar";
   
   //Application option definitions
   private Option sourcefile                     = null;
   private Option outputfile                     = null;
   private Option cssfile                        = null;
   private Option csspath                        = null;
   
   //Application command line values
   private final String  inputfilenamedefault    = null;
   private final String  outputfilenamedefault   = null;
   private final String  cssfilenamedefault      = null;
   private final String  cssdirectorydefault     = null;
   
   //Application parameter values
   private String inputfilename                  = null;
   private String outputfilename                 = null;
   private String cssfilename                    = null;
   private String cssdirectory                   = null;
   
   /**
    * Constructor for the Application.  Calling this will cause the command
    * line to be processed and appropriate processing to commence.
    * @param args The command line arguments passed in the main method
    */
   public Application(String[] args) {
     
      //First save the command line arguments (needed by super-class) 
      super(args);
      
      //Then build the parsing table
      OptionBuilder.hasArg();
      // OptionBuilder keeps its settings in static state until create() is called. Each block must
      // end with create() before the next block starts, or its settings carry over into the next
      // option.
      OptionBuilder.withLongOpt("input_file");
      OptionBuilder.withDescription("Deployable DITA Zip input file");
      OptionBuilder.withArgName("filename");
      sourcefile = OptionBuilder.create("i");
      
      OptionBuilder.hasArg();
      OptionBuilder.withLongOpt("output_file");
      OptionBuilder.withDescription("XHTML Zip output file");
      OptionBuilder.withArgName("filename");
      outputfile = OptionBuilder.create("o");
      
      OptionBuilder.hasArg();
      OptionBuilder.withLongOpt("css");
      OptionBuilder.withDescription("CSS file used by browser (filename only)");
      OptionBuilder.withArgName("filename");
      // The CSS options have no short name, so only --css and --csspath are accepted.
      cssfile = OptionBuilder.create();
      
      OptionBuilder.hasArg();
      OptionBuilder.withLongOpt("csspath");
      OptionBuilder.withDescription("Location of CSS file as it will be requested by the browser (directory only)");
      OptionBuilder.withArgName("directory");
      csspath = OptionBuilder.create();
      
      //Then initialize local defaults
      inputfilename                 = inputfilenamedefault;
      outputfilename                = outputfilenamedefault;
      cssfilename                   = cssfilenamedefault;
      cssdirectory                  = cssdirectorydefault;
            
      //Now initialize command line processing
      super.setApplicationName(APPNAME, APPPROGRAM);
      addFunction(sourcefile);
      addOption(outputfile);
      addOption(cssfile);
      addOption(csspath);
      
      //Then initiate command line processing
      try {
         // Parsing, and the whole conversion, runs inside the constructor. An ApplicationException
         // is logged here and not passed to the caller.
         parseCommandLine();
      } catch (ApplicationException e) {
         logException("IDW9002F","Fatal exception encountered during processing",e);
      }
   }
   
   /**
    * This method parses the actual arguments provided on the command line
    * and starts the ZIP processing when a source file is given.
    *@return count of command line items handled
    *@throws ApplicationException
    */
   @Override
   public int parseCommandLine() throws ApplicationException {
      
      // The tool goes on only when a command line was parsed and the superclass count is zero or
      // less. Each option read below adds one to that count.
      int messagecount = super.parseCommandLine();
      
      if (cmdline != null && messagecount <= 0) {
         
         // Without -i nothing is converted, and the other options are not read.
         if (optionCheck(cmdline,sourcefile)) {
            messagecount++;
            inputfilename = (optionValue(cmdline,sourcefile,inputfilenamedefault));
            
            if (optionCheck(cmdline,cssfile)) {
               messagecount++;
               cssfilename = (optionValue(cmdline,cssfile,cssfilenamedefault));
               // Any directory part of the CSS name is dropped: "styles\web\kc.css" becomes
               // "styles/web/kc.css" and then "kc.css". A name ending in a slash, such as "css/",
               // stays as it is because nothing follows the last slash.
               if (cssfilename != null && (cssfilename.indexOf("/") > -1 || cssfilename.indexOf("\\") > -1)) {
                  cssfilename = cssfilename.replace("\\","/");
                  if (cssfilename.lastIndexOf("/") > -1 && (cssfilename.lastIndexOf("/") + 1) < cssfilename.length()) {
                     cssfilename = cssfilename.substring(cssfilename.lastIndexOf("/") + 1);
                  }  //keep only the file name after the last slash
               }
            }
            if (optionCheck(cmdline,csspath)) {
               messagecount++;
               cssdirectory = (optionValue(cmdline,csspath,cssdirectorydefault));
               // Backslashes become forward slashes and a trailing slash is added, so "web\css"
               // becomes "web/css/".
               if (cssdirectory != null && cssdirectory.indexOf("\\") > -1) { cssdirectory = cssdirectory.replace("\\","/"); }
               if (cssdirectory != null && !cssdirectory.endsWith("/")) { cssdirectory = cssdirectory+"/"; }
            }
            if (optionCheck(cmdline,outputfile)) {
               messagecount++;
               outputfilename = (optionValue(cmdline,outputfile,outputfilenamedefault));
            }
            
            // This runs even when -o was not given; ProcessZIPFile then reports the missing target
            // and returns 255. The return code is not used here.
            ProcessZIPFile(inputfilename,outputfilename,cssfilename,cssdirectory);
         }
      }

      return messagecount;
   }
   
   
   
/**
 * This method performs the actual processing of a ZIP file.
 * This method calls into the {@link ConvertZIPFile} class.
 * @param sourcefile  Name of the source ZIP file which contains the various source information to be transformed
 * @param targetfile  Name of the target ZIP file which will contain the transformed information, will be created
 * @param cssfile     Name of the CSS file that will be provided for XHTML rendering (may be null if none)
 * @param csspath     Directory path of the CSS file that will provided for XHTML rendering (may be null if not specified)
 * @return int        Method return code (0=success, anything else is an error)
 */   
public int ProcessZIPFile(String sourcefile,String targetfile,String cssfile, String csspath) {
  // Every failure returns 255. Only a completed conversion returns 0.
  if (sourcefile == null) {
     logFatal("IDW9000F","Source file not specified on command line.  Processing halted.");
     return(255);
  }  // if - source not specified
  if (targetfile == null) {
     logFatal("IDW9000F","Target file not specified on command line.  Processing halted.");
     return(255);
  }  // if - target file not specified
  
  
  File inputfile = new File(sourcefile);
  if (!(inputfile.exists() && inputfile.canRead() )) {
     logFatal("IDW0206F","File "+sourcefile+" not found or unreadable.  Processing halted.");
     return(255);
  }  // if - file not found or can't be read
  
  File outputfile = new File(targetfile);
  // An existing target is deleted first. If it still exists afterwards, processing stops instead
  // of writing over it.
  if (outputfile.exists()) { outputfile.delete(); }
  
  if (outputfile.exists()) {
     logFatal("IDW1602F","File "+targetfile+" could not be opened for writing.  Processing halted.");
     return(255);
  }  // if - file cannot be written to
  
  // ConvertZIPFile does all of its work in its constructor, so this timing covers ZIP reading and
  // writing as well as the transforms.
  long convertstart = System.currentTimeMillis();
  
  ConvertZIPFile converter;
  int filecount = 0;
  long transtime = 0;
  long transbytes = 0;
  
  try {
     converter = new ConvertZIPFile(inputfile,outputfile,cssfile,csspath);
     filecount = converter.getFileCount();
     transtime = converter.getTransformDuration();
     transbytes = converter.getBytesTransformed();
  } catch (IOException e) {
     // An IOException from the converter ends processing with 255, and no summary is printed.
     e.printStackTrace();
     return(255);
  }

  long convertend = System.currentTimeMillis();
  long convertduration = convertend - convertstart;
  // Overhead is the total time minus the time spent in transforms. For example, 1500 ms total with
  // 1200 ms transforming gives 300 ms (20%).
  long overheadduration = convertduration - transtime ;
  
  float fps = 0;
  if (filecount > 0 && convertduration > 0) {
    // Example: 40 files in 2000 ms gives 20.0 files/sec. The guard avoids dividing by zero on very
    // fast runs, and fps then stays 0.
    fps = (float)(filecount * 1000.0/convertduration);
  }
  
  if (overheadduration > 0 && convertduration > 0) {
     displayAndLogMessage("ZIP file processing overhead: "+overheadduration+" ms ("+(((overheadduration*100)/convertduration))+"%)");
  }
  
  displayAndLogMessage("Processed "+filecount+" files in "+convertduration+" ms ("+fps+" files/sec)");
  
  return(0);
   
}  // ProcessZIPFile



/**
 * This is the main program for command line execution.  All command line arguments are contained in
 * "args[]" and any parsing performed is done by {@link #parseCommandLine()}.
 * @param args     Command line arguments. See {@link #parseCommandLine()} for command line details
 */  

   public static void main(String[] args) {
    // The instance is not used after construction, because the constructor does all the work.
    new Application(args);
   }  // main
   
}  // class Application
