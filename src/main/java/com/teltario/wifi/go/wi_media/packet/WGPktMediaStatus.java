/*
 * Builds and parses a playback-status packet. A 24-byte WGPktHeaderEx header is followed by a
 * 1980-byte body of three ints and six length-prefixed char strings, three with 260 slots and
 * three with 64. An embedded WGPktVolumeStatus record comes last. serialize joins the header, the
 * body and whatever the volume status serializes to. Deserialize treats the last 8 bytes as the
 * volume part and works out the body length from that.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktMediaStatus extends WGPktHeaderEx {
	/**
	 * 24 header + 1980 body + 8 volume = 2012. The body is 3 ints (12) + 3 × (4 + 520) + 3 × (4 +
	 * 128), which is 12 + 1572 + 396.
	 */
	public static final int iMediaStatusSize = 2012;
	
	public int iMediaType;

	public int iMediaMode;

	public int iMediaSetting;
	
	public int iGUIDLen;
	public char[] wszGUID;
	
	public int iPlaylistNameLen;
	public char[] wszPlaylistName;
	
	public int iNameLen;	
	public char[] wszName;
	
	public int iTotalTrackPosLen;
	public char[] wszTotalTrackPos;
	
	public int iCurrentTrackPosLen;
	public char[] wszCurrentTrackPos;
	
	public int iCurrentResolutionLen;
	public char[] wszCurrentResolution;
	
	public WGPktVolumeStatus m_VolumeStatus;
	
	public WGPktMediaStatus() {
		// Everything after the header: 1980 body bytes + 8 volume bytes.
		iDataLen = 1988;
		
		iMediaType = 0;
		
		iMediaMode = 0;
		
		iMediaSetting = 0;
		
		iGUIDLen = 0;
		wszGUID = new char[260];
		for(int i = 0; i < 260; i++)
			wszGUID[i] = 0;
		
		iPlaylistNameLen = 0;
		wszPlaylistName = new char[260];
		for(int i = 0; i < 260; i++)
			wszPlaylistName[i] = 0;
		
		iNameLen = 0;
		wszName = new char[260];
		for(int i = 0; i < 260; i++)
			wszName[i] = 0;

		iTotalTrackPosLen = 0;
		// These three buffers hold 64 chars to match the 64-slot loops in serialize and
		// Deserialize. Changing a size means changing both loops and the size constants.
		wszTotalTrackPos = new char[64];
		for(int i = 0; i < 64; i++)
			wszTotalTrackPos[i] = 0;
		
		iCurrentTrackPosLen = 0;
		wszCurrentTrackPos = new char[64];
		for(int i = 0; i < 64; i++)
			wszCurrentTrackPos[i] = 0;
		
		iCurrentResolutionLen = 0;
		wszCurrentResolution = new char[64];
		for(int i = 0; i < 64; i++)
			wszCurrentResolution[i] = 0;

		m_VolumeStatus = new WGPktVolumeStatus();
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
			// | WGPktMediaStatus
			// ----------------------------------------------------------------
			out.writeInt(swapInt(iMediaType));
			
			out.writeInt(swapInt(iMediaMode));
			
			out.writeInt(swapInt(iMediaSetting));
			
			out.writeInt(swapInt(iGUIDLen));
			// Every string is a 4-byte length followed by all of its slots, with chars past the
			// length sent as 0. This keeps the body at a constant 1980 bytes.
			for(int i = 0; i < 260; i++) {
				if(i < iGUIDLen)
					out.writeShort(swapChar(wszGUID[i]));
				else
					out.writeShort(0);
			}
			
			out.writeInt(swapInt(iPlaylistNameLen));
			for(int i = 0; i < 260; i++) {
				if(i < iPlaylistNameLen)
					out.writeShort(swapChar(wszPlaylistName[i]));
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
			
			out.writeInt(swapInt(iTotalTrackPosLen));
			// This field and the next two use only 64 slots, so each takes 4 + 128 = 132 bytes.
			for(int i = 0; i < 64; i++) {
				if(i < iTotalTrackPosLen)
					out.writeShort(swapChar(wszTotalTrackPos[i]));
				else
					out.writeShort(0);					
			}
			
			out.writeInt(swapInt(iCurrentTrackPosLen));
			for(int i = 0; i < 64; i++) {
				if(i < iCurrentTrackPosLen)
					out.writeShort(swapChar(wszCurrentTrackPos[i]));
				else
					out.writeShort(0);		
			}

			out.writeInt(swapInt(iCurrentResolutionLen));
			for(int i = 0; i < 64; i++) {
				if(i < iCurrentResolutionLen)
					out.writeShort(swapChar(wszCurrentResolution[i]));
				else
					out.writeShort(0);
			}
			// ----------------------------------------------------------------
			
			out.flush();
			out.close();
			
			outArray.close();
			
			byte[] ucBody = outArray.toByteArray();
			
			// The volume bytes are appended exactly as returned. Deserialize expects them to be 8
			// bytes.
			byte[] ucBufVol = m_VolumeStatus.serialize();
			byte[] ucVolume = new byte[ucBufVol.length];
			System.arraycopy(ucBufVol, 0, ucVolume, 0, ucVolume.length);
			
			// Layout: the header at 0, the body at ucHeader.length, and the volume bytes straight
			// after the body.
			data = new byte[ucHeader.length + ucBody.length + ucVolume.length];
			
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
			System.arraycopy(ucVolume, 0, data, ucHeader.length + ucBody.length, ucVolume.length);
			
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
			
			// the trailing 8 bytes hold the volume status
			byte[] ucBody = new byte[data.length - 24 - 8];
			// For a 2012-byte packet this is 2012 − 32 = 1980 bytes. Input shorter than 32 bytes
			// gives a negative array size, which throws into the catch.
			System.arraycopy(data, 24, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			// ----------------------------------------------------------------
			// | WGPktMediaStatus
			// ----------------------------------------------------------------
			iMediaType = swapInt(in.readInt());
			
			iMediaMode = swapInt(in.readInt());
			
			iMediaSetting = swapInt(in.readInt());
			
			iGUIDLen = swapInt(in.readInt());
			// All 260 slots are read so the reader stays aligned. Only the first iGUIDLen are
			// stored; the rest keep their earlier contents.
			for(int i = 0; i < 260; i++) {
				if(i < iGUIDLen)
					wszGUID[i] = swapChar(in.readChar());
				else
					in.readChar();		
			}
			
			iPlaylistNameLen = swapInt(in.readInt());
			for(int i = 0; i < 260; i++) {
				if(i < iPlaylistNameLen)
					wszPlaylistName[i] = swapChar(in.readChar());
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
			
			iTotalTrackPosLen = swapInt(in.readInt());
			// 64 chars are read here whatever the length says, matching the 64-slot write.
			for(int i = 0; i < 64; i++) {
				if(i < iTotalTrackPosLen)
					wszTotalTrackPos[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			
			iCurrentTrackPosLen = swapInt(in.readInt());
			for(int i = 0; i < 64; i++) {
				if(i < iCurrentTrackPosLen)
					wszCurrentTrackPos[i] = swapChar(in.readChar());
				else
					in.readChar();
			}

			iCurrentResolutionLen = swapInt(in.readInt());
			for(int i = 0; i < 64; i++) {
				if(i < iCurrentResolutionLen)
					wszCurrentResolution[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			// ----------------------------------------------------------------
			
			in.close();
			inArray.close();
			
			byte[] ucVolume = new byte[8];
			// In a full packet the volume starts at 24 + 1980 = 2004, straight after the body.
			System.arraycopy(data, 24 + ucBody.length, ucVolume, 0, ucVolume.length);
			m_VolumeStatus.Deserialize(ucVolume);
		} catch(Exception ex) {
		}
	}

}
