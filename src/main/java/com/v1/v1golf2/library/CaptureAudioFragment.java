package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Records, plays back and deletes an audio note for a swing.
public class CaptureAudioFragment extends BaseFragment {
	
	OutputStream os;
	private V1GolfLib application;
	// Raw PCM recording and its CAF (Core Audio Format) copy
	private String OUTPUT_FILE = "";
	private String OUTPUT_FILE_CAF = "";
	File recording, recordingCAF;
	Recorder recorderInstance;
	Chronometer mChronometer;
	Button startBtn, delBtn;
	AudioTrack audioTrack; // PlayBack
	PlayBack playbackInstance;
	Thread th, th2;
	Boolean isRecording = false;
	DataOutputStream dos;
	int frequency = 11025;
	String SwingID, Academy, myDirectory = "";
	Integer ViewFeeder;
	View myContent;
	BufferedOutputStream bos;
	DisplayMetrics dm;
	int width, height;

	// ... on audio playback, the audio volume key will control the ringer
	// volume rather than the media volume. setVolumeControlStream() will make
	// sure the media volume is controlled by the volume key within the current
	// lifetime of the activity.
	private int origVolumeControlStream;

	SharedPreferences app_preferences = null;
	
	// Overload the onCreateView method by setting the
	// primary layout of this screen.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		myContent = inflater.inflate(R.layout.record_audio, null);

		// Passed from the fragment arguments OR the activity
		Bundle extras2 = getArguments();
	    // Fragment arguments take precedence. The activity's intent extras are used only when no
	    // arguments were set.
	    if (extras2 != null) {
	        SwingID = extras2.getString("SwingID");
	        Academy = extras2.getString("AcademyID");
	        ViewFeeder = extras2.getInt("ViewFeeder");
	    }
	    else {
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				SwingID = extras.getString("SwingID");
				Academy = extras.getString("AcademyID");
				ViewFeeder = extras.getInt("ViewFeeder");
			}
	    }
		
		return myContent;
	}
	

	// On activity creation enable the Action bar's home-as-up button.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 11) {
			ActionBar actionBar = getActivity().getActionBar();
			if (actionBar != null) {
			    actionBar.setDisplayUseLogoEnabled(true);
			    actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		
		super.onCreate(savedInstanceState);
		
		// Don't forget to initialize the application member to get access to
		// the global variables located in the application object.
		application = (V1GolfLib) getActivity().getApplication();
		// Get the Directory that the App should store media
		myDirectory =	application.getStorageDirectory();

		// Let the volume keys control the media stream
		origVolumeControlStream = getActivity().getVolumeControlStream();
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Both paths depend on SwingID, which onCreateView has already read, so this must stay
		// after view creation. A missing SwingID makes the concatenation produce a file named
		// "null.pcm".
		OUTPUT_FILE = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingID + ".pcm";
		OUTPUT_FILE_CAF = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingID + ".caf";
		
		// Hide the top menu on API 11+
		if (Build.VERSION.SDK_INT >= 11) { 
		myContent.findViewById(R.id.top_menu).setVisibility(View.GONE);
		}
		
		// Send Page View to Flurry
		FlurryAgent.onPageView();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		mChronometer = (Chronometer)myContent.findViewById(R.id.chronometer);
		startBtn = (Button)myContent.findViewById(R.id.bgnBtn);
		delBtn = (Button)myContent.findViewById(R.id.delete_button);
		
		recording = new File(OUTPUT_FILE);
		recordingCAF = new File(OUTPUT_FILE_CAF);
		
		// An existing recording puts the screen straight into the play state, with delete
		// available.
		if(recording.exists()) {
			startBtn.setText(getString(R.string.play));
			startBtn.setBackgroundResource(R.drawable.play_button);
			delBtn.setVisibility(View.VISIBLE);
		} else {
			delBtn.setVisibility(View.INVISIBLE);
		}
		
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				recording.delete();
				if(recordingCAF.exists()) { recordingCAF.delete(); }
				if(playbackInstance != null) playbackInstance.setPlaying(false);
				startBtn.setText(getString(R.string.record));
				startBtn.setBackgroundResource(R.drawable.record_button);
				delBtn.setVisibility(View.INVISIBLE);

				String buttonText = (String) startBtn.getText();
				if(buttonText.equals(getString(R.string.stop))) {
					try {
						mChronometer.stop();
						mChronometer.setBase(SystemClock.elapsedRealtime());
						mChronometer.setFormat("%s");
						recorderInstance.setRecording(false);
					} catch(Exception e) { e.printStackTrace(); }
				}
				
				
				
			}
		});
		
		// The button text acts as the state: record, then stop, then play, then stop2, then back
		// to play. Each branch sets the next text before acting.
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String buttonText = (String) startBtn.getText();
				if(buttonText.equals(getString(R.string.record))) {
					startBtn.setText(getString(R.string.stop));
					// Start the chronometer and audio recording
					try {
						mChronometer.setBase(SystemClock.elapsedRealtime());
						mChronometer.setFormat("%s");
						mChronometer.start();

						// Start the Audio Recording
						recorderInstance = new Recorder();
						// The thread is started before recording is switched on. Recorder.run
						// waits for that switch, so the order is tolerated.
						th = new Thread(recorderInstance);
						recorderInstance.setFileName(recording);
						th.start();
						recorderInstance.setRecording(true);

					} catch(Exception e){
						e.printStackTrace();
					}

				} else if(buttonText.equals(getString(R.string.stop))) {
					startBtn.setText(getString(R.string.play));
					startBtn.setBackgroundResource(R.drawable.play_button);
					delBtn.setVisibility(View.VISIBLE);

					try {
						mChronometer.stop();
						mChronometer.setBase(SystemClock.elapsedRealtime());
						mChronometer.setFormat("%s");
						recorderInstance.setRecording(false);
					} catch(Exception e) { e.printStackTrace(); }
				}
				
				// Start the audio player + chronometer
				else if (buttonText.equals(getString(R.string.play))) {
					startBtn.setText(getString(R.string.stop2));
					// Start the chronometer
					mChronometer.setBase(SystemClock.elapsedRealtime());
					mChronometer.setFormat("%s");
					mChronometer.start();
																										
					// Start the audio player
					playbackInstance = new PlayBack();
					th2 = new Thread(playbackInstance);
					th2.start();
					playbackInstance.setPlaying(true);
					// Delete stays disabled while playing. It is enabled again by the stop2 branch
					// or by onMarkerReached.
					delBtn.setEnabled(false);
				} 
				else if (buttonText.equals(getString(R.string.stop2))) {
					mChronometer.stop();
					mChronometer.setBase(SystemClock.elapsedRealtime());
					mChronometer.setFormat("%s");
					startBtn.setText(getString(R.string.play));
					playbackInstance.setPlaying(false);
					delBtn.setEnabled(true);
				} 
			}
		});
	}
	
	// Stop recording and playback, and create the CAF copy if missing.
	@Override
	public void onPause() {
		super.onPause();

		if(playbackInstance != null) playbackInstance.setPlaying(false);

		if(mChronometer != null) mChronometer.stop();
		if(recorderInstance != null) recorderInstance.setRecording(false);
		
		// Interrupting wakes threads still waiting for their start signal.
		if(th != null) { if(th.isAlive()) { th.interrupt(); } }
		if(th2 != null) { if(th2.isAlive()) { th2.interrupt(); } }

		// The CAF copy is made only once per recording. Deleting the recording removes both files,
		// so the next recording gets a new copy.
		if(recording.exists()) {
			if(!recordingCAF.exists()) {
				// Running on the pool executor keeps the conversion from queuing behind other
				// AsyncTasks on the serial executor.
				try { new CreateCAF().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) { }
			}
		}

		// Restore the original volume control stream.
		getActivity().setVolumeControlStream(origVolumeControlStream);
	}



	// Converts the PCM recording into a CAF file
	private class CreateCAF extends AsyncTask <String, Void, String> {
	    @Override
	    protected String doInBackground(String... params) {
	        
	        final String sourceFile = OUTPUT_FILE;
	        final String dest = OUTPUT_FILE_CAF;

	        // Wait until the recorder thread has flushed and closed the PCM file.
	        Thread recorderThread = th;
	        if (recorderThread != null) {
	        	try { recorderThread.join();
	        	} catch (InterruptedException e) { return null; }
	        }

	        FileOutputStream os = null;
	        final int bufsize = 2;
	        FileInputStream is = null;
	        boolean converted = false;
	        // output CAF file   
	        try {
	        	// onPause starts this task only when the CAF file does not exist yet, so appending
	        	// still puts the header at the start of a new file.
	        	os = new FileOutputStream(dest, true); // true appends to existing content.

	        	   // The header is written byte by byte, with the "caff", "desc", "lpcm" and
	        	   // "data" tags in fixed places. The sample bytes follow straight after the last
	        	   // eight header bytes, so the header length must not change.
	        	   os.write("c".getBytes());
	               os.write("a".getBytes());
	               os.write("f".getBytes());
	               os.write("f".getBytes());
	               os.write(0);
	               os.write(1);
	               os.write(0);
	               os.write(0);
	               os.write("d".getBytes());
	               os.write("e".getBytes());
	               os.write("s".getBytes());
	               os.write("c".getBytes());
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(32);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write("l".getBytes());
	               os.write("p".getBytes());
	               os.write("c".getBytes());
	               os.write("m".getBytes());
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(1);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(16);
	               os.write("d".getBytes());
	               os.write("a".getBytes());
	               os.write("t".getBytes());
	               os.write("a".getBytes());
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);
	               os.write(0);

				is = new FileInputStream(sourceFile);
				
				byte[] buffer = new byte[bufsize];
			    
				// Swap the byte order of each 16-bit sample
			    while(is.read(buffer) != -1) {
			    	os.write(buffer[1]);
	                os.write(buffer[0]);
			    }
			    os.flush();
			    os.close();
			    is.close();
			    converted = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
	    		e.printStackTrace();
			} finally {
				if (is != null) { try { is.close(); } catch (IOException e) { } }
				if (os != null) { try { os.close(); } catch (IOException e) { } }
				if (!converted) { new File(dest).delete(); }
			}

	        return null;
	    }
	}
	
	
	
	// Records raw 16-bit PCM audio from the microphone to a file.
	public class Recorder implements Runnable {
		private int frequency;
		private final Object mutex = new Object();
		private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		private int channelConfiguration;
		private volatile boolean isRecording;
		private volatile boolean isPaused;
		private File fileName;

		public Recorder() {
			this.setFrequency(44100);
			this.setChannelConfiguration(AudioFormat.CHANNEL_IN_DEFAULT);
			this.setPaused(false);
		}

		public void run() {
			synchronized (mutex) {
				// The loop lets the start signal arrive in either order. If setRecording(true)
				// already ran, the thread skips waiting. Otherwise the notify in setRecording
				// wakes it. An interrupt shows a toast and keeps waiting while isRecording is
				// false.
				while (!this.isRecording) {
					try {
						mutex.wait();
					} catch (InterruptedException e) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}

			if(fileName == null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
					}
				});
			}

			BufferedOutputStream bufferedStreamInstance = null;


			// Delete the file if it exists
			if(fileName.exists()) { fileName.delete(); }

			try {  fileName.createNewFile();
				} catch (IOException e) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
					}
				});
			}

			// Writes the data to the recording file.
			try { bufferedStreamInstance = new BufferedOutputStream(
				new FileOutputStream(fileName));
			} catch (FileNotFoundException e) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
					}
				});
			}

			DataOutputStream dataOutputStreamInstance = new DataOutputStream(
					bufferedStreamInstance);

			// Audio priority lowers the chance of the capture thread falling behind the microphone
			// and losing samples.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			int bufferSize = AudioRecord.getMinBufferSize(getFrequency(),
					getChannelConfiguration(), getAudioEncoding());

			AudioRecord recordInstance = new AudioRecord(
					MediaRecorder.AudioSource.MIC, getFrequency(),
					getChannelConfiguration(), getAudioEncoding(), bufferSize);

			short[] tempBuffer = new short[bufferSize];

			try { recordInstance.startRecording();

			while (this.isRecording) {
				synchronized(mutex) {
					// While paused, this waits up to 250 ms and then rechecks both isRecording and
					// isPaused without reading any audio.
					if(isPaused) {
						try { mutex.wait(250); // Wait 250ms before re-trying
						} catch (InterruptedException e) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
								}
							});
						}
						// Reached the end of the loop, reset back to
						// start to re-check the state of the isPaused
						// variable and continue to wait until READY
						continue;
					}
				} // End of Synchronized Block

				// bufferRead counts shorts, not bytes. On a negative error code the write loop
				// below does nothing, because idxBuffer starts at 0.
				int bufferRead = recordInstance.read(tempBuffer, 0, bufferSize);

				// Alert the user if something has gone very wrong
				if(bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
						}
					});
				}

				// Alert the user if something has gone very wrong
				else if(bufferRead == AudioRecord.ERROR_BAD_VALUE) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
						}
					});
				}

				// Alert the user if something has gone very wrong
				else if(bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
						}
					});
				}


				int idxBuffer = 0;
				while (idxBuffer < bufferRead) {
					try {
						dataOutputStreamInstance
							.writeShort(tempBuffer[idxBuffer]);
					} catch (Exception e) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
							}
						});
						break; // Break out of while loop on error
					}
					idxBuffer++; // Increment the trigger
				}
			} // End of while (isRecording)

			// The record loop ends only after setRecording(false).
			recordInstance.stop();
			recordInstance.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			// Closing flushes the buffered samples, so the PCM file is complete only after this
			// line.
			try { bufferedStreamInstance.close();
			} catch (Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public void setFileName(File fileName) {
			this.fileName = fileName;
		}

		public File getFileName() {
			return this.fileName;
		}

		public void setRecording(boolean isRecording) {
			synchronized(mutex) {
				this.isRecording = isRecording;

				// Only a start needs a notify. A stop is seen by the record loop after its current
				// read returns.
				if (this.isRecording) {	mutex.notify(); }
			}
		}

		public boolean isRecording() {
			synchronized(mutex) {
				return this.isRecording;
			}
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}

		public int getFrequency() {
			return this.frequency;
		}
	 
		public void setChannelConfiguration(int channelConfiguration) {
			this.channelConfiguration = channelConfiguration;
		}
	 
		public int getChannelConfiguration() {
			return this.channelConfiguration;
		}
	 
	 
		public int getAudioEncoding() {
			return audioEncoding;
		}

		public void setPaused(boolean isPaused) {
			synchronized(mutex) {
				this.isPaused = isPaused;
			}
		}

		public boolean isPaused(){
			synchronized(mutex) {
				return this.isPaused;
			}
		}
	}
	
	
	
	// Plays the recorded PCM file back through an AudioTrack.
	public class PlayBack implements Runnable {
		private final Object mutex2 = new Object();
		private volatile boolean isPlaying;
		
		public void run() {
			synchronized (mutex2) {
				// Reference to Thread = 'th2'
				while (!this.isPlaying) {
					try { mutex2.wait();
					} catch (InterruptedException e) {
						// An interrupt from onPause while waiting for the start signal ends this
						// thread with an exception instead of playing.
						throw new IllegalStateException("Wait() interrupted!", e);
					}
				}
			}
		    
			File file = recording;
		    int shortSizeInBytes = Short.SIZE/Byte.SIZE;
		    // Despite its name, this is the number of 16-bit samples, not bytes. For example, an
		    // 88200-byte file gives 44100 samples. The same value is used as the track buffer
		    // size, the write length and the end marker.
		    int bufferSizeInBytes = (int)(file.length()/shortSizeInBytes);
		    short[] audioData = new short[bufferSizeInBytes];
		    DataInputStream dis;
		    BufferedInputStream bis;
		    InputStream is;
		    
		    try {
			    is = new FileInputStream(file);
			    bis = new BufferedInputStream(is);
			    dis = new DataInputStream(bis);
			    int i = 0;

	            // readShort reads high byte first, which matches the order the recorder wrote. An
	            // odd trailing byte makes readShort throw, and the catch below then skips
	            // playback.
	            while (dis.available() > 0) {
	                audioData[i] = dis.readShort();
	                i++;
	            }

	            dis.close();

		       // after converting *.pcm data to short[]
		       // write short[] to AudioTrack
		       
		       //    creating 
		       audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
					       44100, 
		 			   AudioFormat.CHANNEL_OUT_DEFAULT,
		 			   AudioFormat.ENCODING_PCM_16BIT,
		 			   bufferSizeInBytes, 
		 			   AudioTrack.MODE_STREAM);

		       //     start
		       audioTrack.play();
		       //     writing 
		       audioTrack.write(audioData, 0, bufferSizeInBytes);
		       
		       /* To detect when the playback has ended, set the 
		       notification marker to the number of frames in the file; 
		       the onMarkerReached() callback of the 
		       OnPlaybackPositionUpdateListener interface gets called 
		       when playback reaches this frame. */
		       
		       audioTrack.setNotificationMarkerPosition(bufferSizeInBytes);
		       audioTrack.setPlaybackPositionUpdateListener(
		    	new AudioTrack.OnPlaybackPositionUpdateListener() {
				    public void onPeriodicNotification(AudioTrack track) {
				        // nothing to do - this just needs to be implemented
				    }
				    		            
		    	    // Clearing isPlaying here is what ends the wait loop in run(). The rest puts
		    	    // the screen back into its ready-to-play state.
		    	    public void onMarkerReached(AudioTrack track) {
		    	    	// Playback
		    	    	if (playbackInstance != null) playbackInstance.setPlaying(false);
		    	    	// Chronometer
		    			mChronometer.stop();
		    			mChronometer.setBase(SystemClock.elapsedRealtime());
		    			mChronometer.setFormat("%s");		      
		    	        // Playback Button inner text
		    	    	startBtn.setText(getString(R.string.play));
		    	    	// Enable Delete_button
		    	    	delBtn.setEnabled(true);
		    	    }		            
		    	}); // END of setPlaybackPositionUpdateListener
		       
		       // Busy-wait until playback is stopped
		       while(this.isPlaying == true);
		       
		       //     stop
		       audioTrack.stop();
		       audioTrack.release();

		    	} catch (Exception e) {
		    e.printStackTrace();
		    }
			
		} // END of run()
		
		public void setPlaying(boolean isPlaying) {
			synchronized(mutex2) {
				this.isPlaying = isPlaying;
					if (this.isPlaying) { mutex2.notify(); }
			}
		}

		public boolean isPlaying() {
			synchronized(mutex2) {
				return this.isPlaying;
			}
		}
	} // END of public class PlayBack implements Runnable
}
