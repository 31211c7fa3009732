package com.ibm.ditatools.apps.transformer.ddita2xhtml;

import com.ibm.ditatools.apps.transformer.common.SimpleLog;
import com.ibm.ditatools.apps.transformer.transform.DDITA2XHTML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * IDWB ZIP Conversion Tool for IBM Knowledge Centers (KC)
 * <br>
 * This class performs the transformation of a ZIP file.  The ZIP file can be
 * an on-disk file or a Java stream.
 * 
 * @see Application
 */
public class ConvertZIPFile {
   
   //Copyright label - no functional impact
   private static final String COPYRIGHT         = "\u00A9 Copyright IBM Corporation 2012, 2013.";

   // Dispositions for ZIP entries
   static final int CONVERT     = 0;
   static final int IGNORE      = 1;
   static final int COPY        = 2;
   
   // Disposition configured for each kind of entry
   static int ConfigureDITA   = CONVERT;
   static int ConfigureMAP    = IGNORE;
   static int ConfigureCOPY   = IGNORE;

   //Static and working instance values
   InputStream instream       = null;
   OutputStream outstream     = null;
   PrivateZipInputStream zipin   = null;
   PrivateZipOutputStream zipout  = null;
   StringBuffer filebuffer     = null;
   
   String parameterCSS        = null;   //Parameter to be passed in to transformer with the name of the CSS file
   String parameterCSSPath    = null;   //Parameter to be passed in to transformer with the path to the CSS file
   
   DDITA2XHTML saxon         = null;

   
   
   //ZIP file processing performance - tracking variables
   int filecount              = 0;
   int transformcount         = 0;
   long totalduration         = 0;
   long totalsize             = 0;

   
   /**
    * Constructor for ConvertZIPFile.  Both input file and output file must be specified, otherwise an exception will occur. 
    * @param inputfile  The input file (previously prepared by the {@link Application})
    * @param outputfile The target file to receive the output (will be created)
    * @param css        Name of the CSS file passed to the transformer (may be null)
    * @param csspath    Path of the CSS file passed to the transformer (may be null)
    * @throws IOException
    * @see  Application
    */
   public ConvertZIPFile(File inputfile, File outputfile,String css,String csspath) throws IOException{

     if (inputfile != null && outputfile != null) {
        instream = new FileInputStream(inputfile);
        try {
           outstream = new FileOutputStream(outputfile);
        } catch (IOException e) {
           instream.close();
           throw e;
        }
        if (instream != null && outstream != null) {
           parameterCSS = css;
           parameterCSSPath = csspath;
           // The whole conversion runs from the constructor. The getters only report results
           // afterwards.
           init(instream,outstream);
        }
        else {
           SimpleLog.error("Both input and output files must be valid");
           throw new IOException("Both input and output files must be valid");
        }
     }
     else {
        SimpleLog.error("Both input and output files must be specified");
        throw new IOException("Both input and output files must be specified");
     }
   } // Constructor
   
   
   /**
    * Constructor for ConvertZIPFile.  Both an InputStream and OutputStream must be specified, otherwise an exception will occur. 
    * @param input    Stream of data which is a ZIP file (previously prepared by the {@link Application})
    * @param output   Stream of data which will receive the output ZIP file (will be created)
    * @param css      Name of the CSS file passed to the transformer (may be null)
    * @param csspath  Path of the CSS file passed to the transformer (may be null)
    * @throws IOException
    * @see  Application
    */   

   public ConvertZIPFile(InputStream input, OutputStream output, String css,String csspath) throws IOException{
      if (input != null && output != null) {
         parameterCSS = css;
         parameterCSSPath = csspath;
         init(input,output);
      }
      else {
         SimpleLog.error("Both input and output streams must be specified");
         throw new IOException("Both input and output streams must be specified");
      }
    }

/**
 * This is the common initialization method called by the constructors. 
 * @param input     The InputStream from where ZIP data will be read
 * @param output    The OutputStream which will receive the processed ZIP data
 * @throws IOException
 */
   private void init(InputStream input, OutputStream output) throws IOException { 
      
      // CSS and CSSPATH are passed to the transformer only when they were supplied; a null value
      // leaves that parameter unset.
      saxon = new DDITA2XHTML();
      if (parameterCSS != null) { saxon.setParameter("CSS",parameterCSS); }
      if (parameterCSSPath != null) { saxon.setParameter("CSSPATH",parameterCSSPath); }
     

      // An exception during processing is passed on to the caller once both streams are closed.
      // The counters still report whatever finished before the failure.
      try {
         zipin     = new PrivateZipInputStream(input);
         zipout    = new PrivateZipOutputStream(output);
         processZip();
      }
      finally {
         // privateClose really closes both ZIP streams and the streams beneath them. Closing
         // zipout is what finishes the output archive.
         zipin.privateClose();
         zipout.privateClose();
         if (transformcount > 0) {
            // Average time per transform. For example, 3000 ms over 10 transforms gives 300
            // ms/file.
            SimpleLog.message("Average transform throughput: "+(totalduration/transformcount)+" ms/file ");
         }
         if (totalduration > 0) {
            // Bytes per second. For example, 500000 bytes in 2000 ms gives 250000 Bps.
            SimpleLog.message("Average transform throughput: "+((totalsize*1000)/totalduration)+" Bps ");
         }     
         
      }
      return;
   } // init
   
   
   /**
    * Counts every non-directory entry. getTransformCount counts only the .dita entries.
    */
   public int getFileCount() {
      return filecount;
   }
   
   public int getTransformCount() {
      return transformcount;
   } 
   
   public long getTransformDuration() {
     return totalduration;
   }
   
   public long getBytesTransformed() {
      return totalsize;
   }

   
   private void processZip() throws IOException {
      
      ZipEntry entry = null;
      
      SimpleLog.message("Reading ZIP file");
      
      // Only entries with a .dita extension, in any letter case, are written to the output. Other
      // files are counted but not copied.
      while ((entry = zipin.getNextEntry()) != null) {
         if (!entry.isDirectory()) { 
            String entryname = entry.getName();
            
            // The extension includes the dot: "topics/a.b.DITA" gives ".DITA". A dot in a
            // directory name with an extensionless file, as in "dir.v2/readme", gives
            // ".v2/readme".
            String extension = extension(entryname);
            
            filecount++;

            if (extension != null && ".dita".compareToIgnoreCase(extension)==0) {
               handleDITA(entry);
            }  //if DITA file
         }  //if - read entry
      }  // while more files exist
   }  // processZip
  

   
   private void handleDITA(ZipEntry entry) throws IOException {
      transformDITAFile(zipin,entry);
   }  // HandleDITA
   
   private void handleMAP(ZipEntry entry) throws IOException {
     ignoreEntry(entry);
   }  //  handleMAP
   
   private void handleOther(ZipEntry entry) throws IOException {
      ignoreEntry(entry);
   }   //  handleOther
   
   
   private void ignoreEntry(ZipEntry entry) {
      SimpleLog.message("Skipping "+entry.getName());
   }
   
   private void copyFileToTarget(ZipEntry entry) throws IOException {
      int count;
      SimpleLog.message("Copying "+entry.getName()+" to target");
      zipout.putNextEntry(new ZipEntry(entry.getName()));     
      byte buffer[] = new byte[1024];
      // ZipInputStream returns -1 at the end of the current entry, so only that entry is copied.
      while ((count = zipin.read(buffer,0,buffer.length)) > -1) {
         zipout.write(buffer,0,count);
      }
      zipout.closeEntry();
      return;      
   }  // copyFileToTarget   
   
   
   /**
    * This parameter hides the field of the same name; the bytes read are those of the current
    * entry.
    */
   private void transformDITAFile(InputStream zipin,ZipEntry entry) throws IOException {
      String newFileName = entry.getName();
      long start,end, duration;

      int extstart = newFileName.lastIndexOf(".");
      // Only the last extension is replaced: "topics/intro.dita" becomes "topics/intro.html". A
      // name starting with the dot keeps it, so ".dita" becomes ".dita.html".
      if (extstart > 0) { newFileName = newFileName.substring(0,extstart); }  // if the file had an extension at all, drop it to construct the HTML file name 
      newFileName += ".html";
      
      transformcount++;
      start = System.currentTimeMillis();

      zipout.putNextEntry(new ZipEntry(newFileName));
      try {
         // A transform error is only logged, and the entry is still closed. The output can then
         // hold an empty or partial HTML entry while the other files go on.
         saxon.transform(zipin,zipout);
      }catch (Exception e) {
         SimpleLog.error(e);
      }
      zipout.closeEntry();      
      // An entry written with a data descriptor has its size only once its data has been read.
      totalsize += entry.getSize();
      end = System.currentTimeMillis();
      duration = (end-start);
      totalduration += duration;
      
      SimpleLog.message("Transforming "+entry.getName()+" to "+newFileName+" ("+duration+" ms)");
      System.out.flush();
      
      return;
   }  // transformDITAFile
   
   private String extension(String fileName) {
      int lastPeriod = fileName.lastIndexOf(".");
      if (lastPeriod < 0) {
         return null;
      }
      else {
         return fileName.substring(lastPeriod);
      }
   }  // extension
   
   // ZIP streams whose close() does nothing; privateClose() really closes the underlying stream.

   class PrivateZipInputStream extends ZipInputStream {
      
      public PrivateZipInputStream(InputStream in) {
         super(in);
      }

      /**
       * This does nothing, so a transformer that closes the stream it was given cannot end the
       * whole archive. Only privateClose really closes it.
       */
      @Override
      public void close() throws IOException {
        return;
      }  // close
      
      public void privateClose() throws IOException {
         super.close();
      }  // privateClose
      
   }  // PrivateZipInputStream

  class PrivateZipOutputStream extends ZipOutputStream {
      
      public PrivateZipOutputStream(OutputStream out) {
         super(out);         
      }

      /**
       * This does nothing, for the same reason as the input stream. The archive is finished only
       * by privateClose.
       */
      @Override
      public void close() throws IOException {
        return;
      }  // close
      
      public void privateClose() throws IOException {
         super.close();
      }  // privateClose      
   }  // PrivateZipOutputStream
   
}  // class ConvertZIPFile
