package app.download4

import java.io.File

/***
FileWriter interface use for write content to file from input stream.
 ***/
interface FileWriter2 {
	
	/***
	  write content to file.
	 @param file storage all content from server.
	 @return write success or failure.
	 ***/
	fun write(file: File): Boolean
}
