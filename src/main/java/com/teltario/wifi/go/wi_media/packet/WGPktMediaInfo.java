/*
 * Builds and parses a media-item packet in three parts. A 24-byte WGPktHeaderEx header comes
 * first, then a 2120-byte body of ints and four length-prefixed 260-char strings, then three
 * WGMediaLayer records of 1048 bytes each. serialize writes the body to its own stream and places
 * each layer at a fixed 1048-byte stride. Deserialize works out the body length from the input
 * length, parses the body, then hands each 1048-byte slice to the matching layer. WGPktMediaList
 * reads ten of these packets back to back, so iMediaInfoSize must match both layouts.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktMediaInfo extends WGPktHeaderEx {
	/**
	 * 24 header + 2120 body + 3 × 1048 layers = 5288. The body is 3 ints (12) + 4 strings × (4 +
	 * 520) (2096) + 3 ints (12).
	 */
	public static final int iMediaInfoSize = 5288;
	
	public int iCurrent;
	
	public int iTotal;
	
	public int iMediaType;	
	
	public int iGUIDLen;
	public char[] wszGUID;
	
	public int iNameLen;	
	public char[] wszName;
	
	public int iAlbumLen;
	public char[] wszAlbum;
	
	public int iDurationLen;
	public char[] wszDuration;
	
	public int iSelected;
	
	public int iPlaying;
	public int iSelLayer;
	
	public WGMediaLayer[] p_MediaLayer;
	
	public WGPktMediaInfo() {
		// Everything after the header: 2120 body bytes + 3144 layer bytes = 5264.
		iDataLen = 5264;
		
		iCurrent = 0;
		iTotal = 0;
		
		iMediaType = 0;
		
		iGUIDLen = 0;
		wszGUID = new char[260];
		for(int i = 0; i < 260; i++)
			wszGUID[i] = 0;
		iNameLen = 0;
		wszName = new char[260];
		for(int i = 0; i < 260; i++)
			wszName[i] = 0;
		iAlbumLen = 0;
		wszAlbum = new char[260];
		for(int i = 0; i < 260; i++)
			wszAlbum[i] = 0;
		iDurationLen = 0;
		wszDuration = new char[260];
		for(int i = 0; i < 260; i++)
			wszDuration[i] = 0;
		
		iSelected = 0;
		iPlaying = 0;
		iSelLayer = 0;
		
		// Exactly three layers are created because serialize and Deserialize both handle three
		// fixed slots.
		p_MediaLayer = new WGMediaLayer[3];
		for(int i = 0; i < 3; i++)
			p_MediaLayer[i] = new WGMediaLayer(); 
	}

	@Override
	public byte[] serialize() {
		
		byte[] ucResult = null;
		
		try {
			byte[] ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);
			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			// ----------------------------------------------------------------
			// | WGPktMediaInfo
			// ----------------------------------------------------------------
			out.writeInt(swapInt(iCurrent));
			out.writeInt(swapInt(iTotal));
			
			out.writeInt(swapInt(iMediaType));
			
			out.writeInt(swapInt(iGUIDLen));
			// Each string is a length followed by 260 two-byte slots, zero-padded past the length,
			// so every string takes 524 bytes and later fields keep fixed offsets.
			for(int i = 0; i < 260; i++) {
				if(i < iGUIDLen)
					out.writeShort(swapChar(wszGUID[i]));
				else
					out.writeShort(0);
			}
			
			out.writeInt(swapInt(iNameLen));
			for(int i = 0; i < 260; i++) {
				if(i < iNameLen)
					out.writeShort(swapChar(wszName[i]));
				else
					out.writeShort(0);		
			}
			
			out.writeInt(swapInt(iAlbumLen));
			for(int i = 0; i < 260; i++) {
				if(i < iAlbumLen)
					out.writeShort(swapChar(wszAlbum[i]));
				else
					out.writeShort(0);		
			}
			
			out.writeInt(swapInt(iDurationLen));
			for(int i = 0; i < 260; i++) {
				if(i < iDurationLen)
					out.writeShort(swapChar(wszDuration[i]));
				else
					out.writeShort(0);		
			}
			
			out.writeInt(swapInt(iSelected));
			
			out.writeInt(swapInt(iPlaying));
			out.writeInt(swapInt(iSelLayer));
			// ----------------------------------------------------------------
			
			out.flush();
			out.close();
			
			outArray.close();
			
			byte[] ucBody = outArray.toByteArray();
			
			// Each layer gets a fixed slot at offset i × 1048 (0, 1048, 2096) and its serialize
			// output is copied into it. A null result from a layer makes arraycopy throw, and the
			// whole method then returns null.
			byte[] ucMediaLayer = new byte[3 * WGMediaLayer.iMediaLayerSize];

			for(int i = 0; i < 3; i++) {
				byte[] ucMediaLayerBuf = p_MediaLayer[i].serialize();
				System.arraycopy(ucMediaLayerBuf, 0, ucMediaLayer, i*WGMediaLayer.iMediaLayerSize, ucMediaLayerBuf.length);
			}
			
			int iCurPos = 0;
			
			// Layout: the header at 0, the body at ucHeader.length, and the 3144 layer bytes
			// straight after the body.
			data = new byte[ucHeader.length + ucBody.length + ucMediaLayer.length];
			
			System.arraycopy(ucHeader, 0, data, iCurPos, ucHeader.length);
			iCurPos += ucHeader.length;
			
			System.arraycopy(ucBody, 0, data, iCurPos, ucBody.length);
			iCurPos += ucBody.length;
			
			System.arraycopy(ucMediaLayer, 0, data, iCurPos, ucMediaLayer.length);
			
			ucResult = data;
			
		} catch (Exception ex) {
		}

        return ucResult;
	}

	@Override
	public void Deserialize(byte[] data) {
		
		try {
			byte[] ucHeader = new byte[24];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			
			super.Deserialize(ucHeader);
			
			// body lies between the header and the trailing media layers
			byte[] ucBody = new byte[(data.length - 24 - 3 * WGMediaLayer.iMediaLayerSize)];
			
			// For a full 5288-byte packet the body is 5288 − 24 − 3144 = 2120 bytes.
			System.arraycopy(data, 24, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			// ----------------------------------------------------------------
			// | WGPktMediaInfo
			// ----------------------------------------------------------------
			
			iCurrent = swapInt(in.readInt());
			iTotal = swapInt(in.readInt());
			
			iMediaType = swapInt(in.readInt());
			
			iGUIDLen = swapInt(in.readInt());
			// All 260 slots are read so the reader stays aligned for the next field. Only the
			// first iGUIDLen are stored; the rest keep their earlier contents.
			for(int i = 0; i < 260; i++) {
				if(i < iGUIDLen)
					wszGUID[i] = swapChar(in.readChar());
				else
					in.readChar();		
			}
			
			iNameLen = swapInt(in.readInt());
			for(int i = 0; i < 260; i++) {
				if(i < iNameLen)
					wszName[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			
			iAlbumLen = swapInt(in.readInt());
			for(int i = 0; i < 260; i++) {
				if(i < iAlbumLen)
					wszAlbum[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
						
			iDurationLen = swapInt(in.readInt());
			for(int i = 0; i < 260; i++) {
				if(i < iDurationLen)
					wszDuration[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			
			iSelected = swapInt(in.readInt());
			
			iPlaying = swapInt(in.readInt());
			iSelLayer = swapInt(in.readInt());
			// ----------------------------------------------------------------
			
			in.close();
			inArray.close();
			
			// ----------------------------------------------------------------
			// | WGMediaLayer
			// ----------------------------------------------------------------
			int iCurPos = 24 + ucBody.length;

			// One buffer is reused for all three layers. This works because each Deserialize call
			// finishes reading it before the next arraycopy overwrites it.
			byte[] ucLayer = new byte[WGMediaLayer.iMediaLayerSize];
			for(int i = 0; i < 3; i++) {
				System.arraycopy(data, iCurPos, ucLayer, 0, ucLayer.length);
				
				p_MediaLayer[i].Deserialize(ucLayer);
				
				iCurPos += ucLayer.length;
			}
			// ----------------------------------------------------------------
		}
		catch(Exception ex) {
		}
	}

}
