/*
 * Holds one radio channel's descriptive and stream data as public fields and carries it between
 * Android components through a Parcel. A Parcel stores no field names, so writeToParcel and
 * readFromParcel must handle the same fields in the same order and with the same encodings.
 * CREATOR rebuilds instances through the Parcel constructor, which hands off to readFromParcel.
 * The no-argument constructor sets strings to empty, numbers to zero and both byte arrays to null,
 * and toString yields only the channel name.
 */
package com.Renrivo.android.Radiofx;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelInfosEX implements Parcelable
{
    public int _id;
    public boolean deleteflag;
    public String sendername;
    public String streamurl;
    public String playlisturl_nonwma;
    public boolean showmetadata;
    public int bitrate;
    public int rating;
    public boolean redaktionflag;
    public boolean newschannelflag;
    public int sprachelandid;
    public int musikquote;
    public String sendeanstalt;
    public String land;
    public String langname;
    public int options;
    public byte[] logodata;
    public byte[] icondata;
    public String senderlogo;
    public int chosen;
    public int displaycolor;
    public String metadataregex;
    public String description;
    public int quality;
    public int ordernumber;
    public String streamformat;
    public String url;
    public boolean captured;
    public String genres;
    public String channelnameshort;
    public String sendericon;
    
    /**
     * A fresh object survives a parcel round trip unchanged, including its null image arrays,
     * because createByteArray returns null for an array that was written as null.
     */
    public ChannelInfosEX()
    {
    	_id								= 0;
    	deleteflag						= false;
    	sendername						= "";
    	streamurl						= "";
    	playlisturl_nonwma				= "";
    	showmetadata					= false;
    	bitrate							= 0;
    	rating							= 0;
    	redaktionflag					= false;
    	newschannelflag					= false;
    	sprachelandid					= 0;
    	musikquote						= 0;
    	sendeanstalt					= "";
    	land							= "";
    	langname						= "";
    	options							= 0;
    	logodata						= null;
    	icondata						= null; 
    	senderlogo						= "";
    	chosen							= 0;
    	displaycolor					= 0;
    	metadataregex					= "";
    	description						= "";
    	quality							= 0;
    	ordernumber						= 0;
    	streamformat					= "";
    	url								= "";
    	captured						= false;
    	genres							= "";
    	channelnameshort				= "";
    	sendericon						= "";
    }

	@Override
	public int describeContents()
	{
		// Zero means no file descriptors are among the written fields, so the
		// CONTENTS_FILE_DESCRIPTOR bit stays clear.
		return 0;
	}

	@Override
	public void writeToParcel( Parcel _pcDest, int _nFlags )
	{
		_pcDest.writeInt( _id );
		// Booleans travel as ints, 1 for true and 0 for false, and readFromParcel turns any
		// nonzero value back into true.
		_pcDest.writeInt( deleteflag ? 1 : 0 );
		_pcDest.writeString( sendername );
		_pcDest.writeString( streamurl );
		_pcDest.writeString( playlisturl_nonwma );
		_pcDest.writeInt( showmetadata ? 1 : 0 );
		_pcDest.writeInt( bitrate );
		_pcDest.writeInt( rating );
		_pcDest.writeInt( redaktionflag ? 1 : 0 );
		_pcDest.writeInt( newschannelflag ? 1 : 0 );
		_pcDest.writeInt( sprachelandid );
		_pcDest.writeInt( musikquote );
		_pcDest.writeString( sendeanstalt );
		_pcDest.writeString( land );
		_pcDest.writeString( langname );
		_pcDest.writeInt( options );
		// writeByteArray stores the length ahead of the bytes, or a null marker, and
		// createByteArray relies on that to rebuild an array of the right size.
		_pcDest.writeByteArray( logodata );
		_pcDest.writeByteArray( icondata );
		_pcDest.writeString( senderlogo );
		_pcDest.writeInt( chosen );
		_pcDest.writeInt( displaycolor );
		_pcDest.writeString( metadataregex );
		_pcDest.writeString( description );
		_pcDest.writeInt( quality );
		_pcDest.writeInt( ordernumber );
		_pcDest.writeString( streamformat );
		_pcDest.writeString( url );
		_pcDest.writeInt( captured ? 1 : 0 );
		_pcDest.writeString( genres );
		_pcDest.writeString( channelnameshort );
		_pcDest.writeString( sendericon );
	}

	  /**
	   * Used by CREATOR; the Parcel must be positioned at data that writeToParcel produced.
	   */
	  public ChannelInfosEX( Parcel _pcIn )
	  {
		  readFromParcel( _pcIn );
	  }
	  
	  /**
	   * Must read in exactly the order writeToParcel writes, because adding or moving a field on
	   * one side only shifts every later value; for example, an extra int written after _id would
	   * be read back as deleteflag.
	   */
	  public void readFromParcel( Parcel _pcSource )
	  {
		    _id 				= _pcSource.readInt();
			deleteflag 			= _pcSource.readInt() != 0 ? true : false;
			sendername 			= _pcSource.readString();
			streamurl 			= _pcSource.readString();
			playlisturl_nonwma 	= _pcSource.readString();
		    showmetadata 		= _pcSource.readInt() != 0 ? true : false;
		    bitrate 			= _pcSource.readInt();
		    rating 				= _pcSource.readInt();
		    redaktionflag 		= _pcSource.readInt() != 0 ? true : false;
		    newschannelflag 	= _pcSource.readInt() != 0 ? true : false;
		    sprachelandid 		= _pcSource.readInt();
		    musikquote 			= _pcSource.readInt();
		    sendeanstalt 		= _pcSource.readString();
		    land 				= _pcSource.readString();
		    langname 			= _pcSource.readString();
		    options 			= _pcSource.readInt();
		    logodata 			= _pcSource.createByteArray();
		    icondata 			= _pcSource.createByteArray();
		    senderlogo 			= _pcSource.readString();
		    chosen 				= _pcSource.readInt();
		    displaycolor 		= _pcSource.readInt();
		    metadataregex 		= _pcSource.readString();
		    description 		= _pcSource.readString();
		    quality 			= _pcSource.readInt();
		    ordernumber 		= _pcSource.readInt();
		    streamformat 		= _pcSource.readString();
		    url 				= _pcSource.readString();
		    captured 			= _pcSource.readInt() != 0 ? true : false;
		    genres 				= _pcSource.readString();
		    channelnameshort 	= _pcSource.readString();
		    sendericon 			= _pcSource.readString();
	  }
	 
	  /**
	   * Parcelable requires this public static field named CREATOR, which the framework uses to
	   * unparcel the class, for example from a Bundle.
	   */
	  public static final Parcelable.Creator<ChannelInfosEX> CREATOR = new Parcelable.Creator<ChannelInfosEX>()
	  {
		  @Override
	      public ChannelInfosEX createFromParcel( Parcel _pcIn )
		  {
			  return new ChannelInfosEX( _pcIn );
	      }
		  @Override
	      public ChannelInfosEX [] newArray( int _size )
		  {
            // Gives an array of _size null slots for the framework to fill.
            return new ChannelInfosEX [_size];
          }
	  };

	      
	  /**
	   * Returns only sendername, so anything that displays the object through toString shows just
	   * the channel name.
	   */
	  @Override
	  public String toString()
	  {
		  return sendername;
	  }
}
