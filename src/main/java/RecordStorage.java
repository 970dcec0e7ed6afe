import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// application record-store primitives
public class RecordStorage
{
	// underlying store
	public RecordStore store = null;
	
	// backup of store name
	public String storeName;
	
	// data buffer
	public static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * The shared static buffer makes all instances write through the same stream, so writes must
	 * not run at the same time.
	 */
	public static DataOutputStream bufferOut = new DataOutputStream( RecordStorage.buffer );
	
	// open a rms record store
	public RecordStorage( String name, boolean reset, boolean create )
	{
		// backup name
		storeName = name;
		
		// A reset deletes the store first and then forces creation of an empty store.
		if ( reset ) deleteStore( name );
		final boolean force = reset || create;
		
		open( name, force );
	}
	
	// local reset
	public final void reset() { close(); buffer.reset(); buffer.reset(); }
	
	// recreate an empty store
	public final void reopen()
	{
		// release handle
		close();
		// Closing before deletion is required, because the record store API refuses to delete a
		// store that is still open.
		deleteStore( storeName );
		open( storeName, true );
	}
	
	// delete rms record store
	public static boolean deleteStore( String name )
	{
		try
		{
			RecordStore.deleteRecordStore( name );
			return true;
		}
		catch ( RecordStoreException e ) {}
		
		return false;
	}
	
	// open rms record store
	public boolean open( String name, boolean create )
	{
		close();
		
		try
		{
			store = RecordStore.openRecordStore( name, create );
			return true;
		}
		catch ( RecordStoreException e )
		{
			store = null;
		}
		
		return false;
	}
	
	// close rms record store
	public final void close()
	{
		if ( store != null )
		{
			try { store.closeRecordStore(); }
			catch ( RecordStoreException e ) {}
			
			store = null;
		}
	}
	
	// store integer at specified index
	public final void setInt( int index, int value )
	{
		try
		{
			buffer.reset();
			bufferOut.writeInt( value );
			
			byte[] data = buffer.toByteArray();
			
			// Record ids start at 1, and the record must already exist; any error is ignored.
			store.setRecord( index, data, 0, data.length );
		}
		catch ( Exception e ) { }
	}
	
	// read integer at specified index
	public final int readInt( int index )
	{
		// -1 is returned for a missing, short or unreadable record, so a stored -1 cannot be told
		// apart from a failure.
		int result = -1;
		
		try
		{
			byte[] data = store.getRecord( index );

			ByteArrayInputStream buffer = new ByteArrayInputStream( data );
			DataInputStream bufferIn = new DataInputStream( buffer );
			
			// read value
			int value = bufferIn.readInt();
			
			bufferIn.close();
			buffer.close();
			
			result = value;
		}
		catch ( Exception e ) { }
				
		return result;
	}
	
	// store integer array at specified index
	public final void writeIntArray( int index, int[] list )
	{
		try
		{
			buffer.reset();
			// The layout is a length prefix followed by the ints; an empty array stores only the
			// count 0.
			bufferOut.writeInt( list.length );
			
			for ( int i = 0; i < list.length; i++ ) { bufferOut.writeInt( list[ i ] ); }
			
			// store data
			byte[] data = buffer.toByteArray();
			store.setRecord( index, data, 0, data.length );
		}
		catch ( Exception e ) { }
	}
	
	// read integer-array at specified index
	public final int[] readIntArray( int index )
	{
		// null is returned on any failure, which includes a record cut short after the count.
		int[] result = null;
		
		try
		{
			byte[] data = store.getRecord( index );
			
			// allocate input stream
			ByteArrayInputStream buffer = new ByteArrayInputStream( data );
			DataInputStream bufferIn = new DataInputStream( buffer );
			
			// read data
			int length = bufferIn.readInt();
			result = new int[ length ];
			for ( int i = 0; i < result.length; i++ ) { result[ i ] = bufferIn.readInt(); }
			
			bufferIn.close();
			buffer.close();
		}
		catch ( Exception e ) { }
		
		return result;
	}
	
	// add integer to store
	public final boolean addInt( int value )
	{
		try
		{
			buffer.reset();
			bufferOut.writeInt( value );
			
			// store data
			byte[] data = buffer.toByteArray();
			// Appends a new record, so the record id is chosen by the store.
			store.addRecord( data, 0, data.length );
			
			return true;
		}
		catch ( Exception e ) { }
		
		return false;
	}
}
