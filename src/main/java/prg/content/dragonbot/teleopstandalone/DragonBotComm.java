package prg.content.dragonbot.teleopstandalone;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

import prg.content.dragonbot.core.DragonBotCommon;
import prg.content.dragonbot.core.DragonLogicalPose;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.input.InputDispatcher;
import prg.innards.math.linalg.Vec3;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.signal.filter.DampedChangeLimiter;
import prg.innards.util.FrameBuffer;
import prg.interfaces.software.android.network.AndroidCameraPacketHandler;
import prg.research.packethandlers.CameraPacketHandler;
import prg.research.providers.CameraImageProvider;

/**
 * The class DragonBotComm is a class for communicating with the robot in DragonBotTeleopStandalone.
 * It communicates via IRCP functions.<br />
 * <br/>
 */

public class DragonBotComm implements RemoteBehaviorSender {

	// The single running instance, used to prevent creating a second one
	static private DragonBotComm thecomm;



	// Communication
	private IRCPUDPManager manager;
	private IRCPSender mySender;

	// Lists for mapping int to String
	private String[] visemesList;
	private Integer[] visemesKeyList;

	// Control commands
	private String motionCurrent;
	private String expressionCurrent;
	private float[] lookatTargetCurrent;
	private float[] IKCurrent;
	private float[] poseLastRecieved; // Poses sent and received are the same

	// Recieved Targets and frame rates
	private String visemeTargetCurrent;
	private float BehaviorFPS = Float.NaN;
	private float FaceDisplayFPS = Float.NaN;

	// The audio data
	private AudioData audioDataRecieved;
	private int bufferSize = 20000;
	private int sampleRate = 8000;

	// Network debugger
	private HashMap<Integer,Long> runningHistoryPackets;
	private ArrayList<String> networkDebugMsgs;

	// Camera
	private CameraImageProvider cameraDataReceived;

	// Filters for the IK positions
	private DampedChangeLimiter ik_X_filter = new DampedChangeLimiter(0.03f,0.0004f);
	private DampedChangeLimiter ik_Y_filter = new DampedChangeLimiter(0.03f,0.0004f);
	private DampedChangeLimiter ik_Z_filter = new DampedChangeLimiter(0.03f,0.0004f);
	private DampedChangeLimiter ik_Theta_filter = new DampedChangeLimiter(0.03f,0.0004f);
	private DampedChangeLimiter ik_Neck_filter = new DampedChangeLimiter(0.03f,0.0004f);

	// Control parameters
	private boolean verbose = true;

	/** 
	 * To store various ON-OFF controls
	 */
	private int[] onoffcontrols = new int[8];



	/**
	 * Constructor for the DragonBotComm
	 */
	public DragonBotComm() 
	{
		if(thecomm != null)
			throw new IllegalArgumentException("You made two DragonBotComm!  And you can only have one running");
		thecomm = this;

		byte myID = 123;
		byte dbID = 10;

		// Create a network manager with your ID and common ID (makes communication easier)
		manager = IRCPUDPManager.createWithSuggestedID(dbID, myID);

		InnardsDefaults.setProperty("IRCP.useInterfaces","en0:en1");
		InnardsDefaults.setProperty("IRCP.loopback", "0");



		// camera packet handler -- handles specific packets and generalizes data from android camera.
		CameraPacketHandler phh = new AndroidCameraPacketHandler(myID,"android cam packet handler",240,160); 

		// set up the new packet handler with input dispatcher
		InputDispatcher.getInputDispatcher().addInputDevice(phh);

		// now connect the packet handler with the network
		IRCPUDPManager.addPacketHandler(phh,true);
		cameraDataReceived = 
				new CameraImageProvider(phh,100);	



		

		// Fill the viseme arrays
		visemesList = new String[DragonBotCommon.visemeMapping.size()];
		visemesKeyList = new Integer[DragonBotCommon.visemeMapping.size()];

		for (Map.Entry<Integer, String> entry : DragonBotCommon.visemeMapping.entrySet())
		{
			// Each key is used as its own array index, so the mapping's keys must be exactly
			// 0..size-1; a gap or a larger key throws ArrayIndexOutOfBoundsException here.
			visemesKeyList[entry.getKey()] = entry.getKey();
			visemesList[entry.getKey()] = entry.getValue();
		}

		// Set up listeners for network updates
		initHandlers();
	}

	/**
	 * Initiates listeners of packets 
	 */
	private void initHandlers() {

		IRCPUDPManager.addPacketHandler(new SafePacketHandler("handle robot status",null,(byte) 49,(byte) 50)
		{
			@Override
			public void safeHandle(ByteBuffer bb, int length) 
			{
				// Motion
				DragonBotComm.this.motionCurrent = IRCPUDPUtils.readString(bb);
				// Expression
				DragonBotComm.this.expressionCurrent = IRCPUDPUtils.readString(bb);
				// Target viseme
				DragonBotComm.this.visemeTargetCurrent = IRCPUDPUtils.readString(bb);
				// Get current look at target
				float ik_x, ik_y, ik_z, ik_t, ik_n;
				// Field order is fixed by the sender: three motion/expression/viseme strings,
				// three lookat floats, five IK floats, four pose floats, two fps floats, then
				// eight control ints. Reordering any read shifts every later field.
				ik_x = bb.getFloat();
				ik_y = bb.getFloat();
				ik_z = bb.getFloat();
				DragonBotComm.this.lookatTargetCurrent = new float[] {ik_x, ik_y, ik_z};
				// The same locals are reused for the IK reading; the lookat values were already
				// copied into their own array above.
				ik_x = bb.getFloat();
				ik_y = bb.getFloat();
				ik_z = bb.getFloat();
				ik_t = bb.getFloat();
				ik_n = bb.getFloat();

				// Get current ik position
				DragonBotComm.this.IKCurrent= new float[] {ik_x, ik_y, ik_z, ik_t, ik_n};
				// Get last received pose
				float pose_x, pose_y, pose_z, pose_t;
				pose_x = bb.getFloat();
				pose_y = bb.getFloat();
				pose_z = bb.getFloat();
				pose_t = bb.getFloat();
				DragonBotComm.this.poseLastRecieved = new float[] {pose_x, pose_y, pose_z, pose_t};

				// Get behavior and face display fps
				DragonBotComm.this.BehaviorFPS = bb.getFloat();
				DragonBotComm.this.FaceDisplayFPS = bb.getFloat();			

				// Get flags of on-off controls
				DragonBotComm.this.onoffcontrols[Constants.LOOKAT_CTRL.QUERY.index()] = bb.getInt();	// lookat
				DragonBotComm.this.onoffcontrols[Constants.RAND_LOOKAT_CTRL.QUERY.index()] = bb.getInt();	// rand lookat
				DragonBotComm.this.onoffcontrols[Constants.VISEME_CTRL.QUERY.index()] = bb.getInt();	// viseme
				DragonBotComm.this.onoffcontrols[Constants.IK_CTRL.QUERY.index()] = bb.getInt();	// ik position
				DragonBotComm.this.onoffcontrols[Constants.POSE_CTRL.QUERY.index()] = bb.getInt();	// last received pose
				DragonBotComm.this.onoffcontrols[Constants.CAMERA_CTRL.QUERY.index()] = bb.getInt();	// camera
				DragonBotComm.this.onoffcontrols[Constants.FACEDETECT_CTRL.QUERY.index()] = bb.getInt();	// face detect
				DragonBotComm.this.onoffcontrols[Constants.AUDIO_CTRL.QUERY.index()] = bb.getInt();	// audio


			}
		});

		// Audio data handler
		audioDataRecieved = new AudioData(sampleRate, bufferSize);

		IRCPUDPManager.addPacketHandler(new SafePacketHandler("handle audio data",null,(byte) 49,(byte) 4)
		{
			@Override
			public void safeHandle(ByteBuffer bb, int length) 
			{
				// The packet length is copied straight into the shared buffer; a packet longer
				// than the AudioData buffer (20000 by default) makes ByteBuffer.get throw.
				bb.get(audioDataRecieved.getData(), 0, length);
				audioDataRecieved.setLength(length);
				audioDataRecieved.incrementPacketCount();
			}
		});

		// Network debugging 
		// Initialize list for updating
		this.runningHistoryPackets = new HashMap<Integer,Long>();
		this.networkDebugMsgs = new ArrayList<String>();

		IRCPUDPManager.addPacketHandler(new SafePacketHandler("handle debug network replies",null,(byte) 49,(byte) 51)
		{
			@Override
			public void safeHandle(ByteBuffer bb, int length) 
			{
				int received = bb.getInt();
				// Remove from list and calculate the time
				if (runningHistoryPackets.get(received) != null){
					// Delay is the round trip in milliseconds, measured from the time stored by
					// sendNetworkDebug; e.g. sent at 1000 and replied at 1045 gives 45.
					long delay = System.currentTimeMillis() - runningHistoryPackets.remove(received);
					networkDebugMsgs.add("Received: " + received + " with a delay of: " + delay);
				}
			}
		});
	}

	/**
	 * Initiates communication with robot (if needed) 
	 */
	private void checkForComm() {
		// The sender is created once, on the first send after the manager exists, and reused for
		// every later packet.
		if(manager != null && mySender == null)
		{
			// These IDs differ from the ones used to create the manager in the constructor and in
			// update.
			byte dbID = 127;
			byte myID = 10;
			mySender = IRCPUDPManager.getSenderForID(dbID,myID); 
		}
	}

	/**
	 * Helper function to test that the value is within the given range, printing the message otherwise
	 */
	private boolean checkRange(double x, double min, double max, String message)
	{
		if (x < min || x > max){
			System.out.println(message);
			return false;
		}
		return true;
	}

	/**
	 * Helper function to test that the value is within the given range, printing the message otherwise
	 */
	private boolean checkRange(float x, float min, float max, String message)
	{
		if (x < min || x > max){
			System.out.println(message);
			return false;
		}
		return true;
	}

	/**
	 * Updating whether or not the manager needs to be read on the network  
	 */
	public void update() {
		// If the manager is null it is created here, and the next call starts reading it.
		if(manager != null)
			manager.update();
		else
		{
			byte dbID = 10;
			byte myID = 123;

			// Create a network manager with your ID and common ID (makes communication easier)
			manager = IRCPUDPManager.createWithSuggestedID(dbID, myID);
		}

	}


	// =========================================================================================
	// Send functions
	// =========================================================================================

	/**
	 * Sends an expression to the DragonBot 
	 */
	public void sendExpression(Constants.EXPRESSION expression)
	{

		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 12);
			mySender.write(expression.name());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();
			if (verbose) {
				System.out.println("Sent expression: "+  expression.name());
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}
	}

	/**
	 * Sends a motion to DragonBot 
	 */
	public void sendMotion(Constants.MOTION motion)
	{

		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 13);
			mySender.write(motion.name());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();
			if (verbose) {
				System.out.println("Sent motion: "+  motion.name());
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}
	}


	/**
	 * Sends a viseme to DragonBot 
	 */
	public void sendViseme(Constants.VISEME viseme)
	{
		// strip the VISEME_ prefix from the enum name
		sendViseme(viseme.name().replaceAll("VISEME_", ""));
	}

	/**
	 * Sends a viseme to DragonBot given the String value
	 * Helper function for managing the viseme Strings and values  
	 */
	private void sendViseme(String visemeName)
	{
		// Visemes that are not in the list are ignored
		for (int i =0; i<visemesList.length; i++){
			// Only the first name matching case-insensitively is sent; an unknown name sends
			// nothing and prints nothing.
			if (visemesList[i].equalsIgnoreCase(visemeName)){
				sendViseme(i);
				break;
			}
		}
	}

	/**
	 * Sends a viseme to DragonBot given the ID
	 * Helper function for managing the viseme Strings and values  
	 */
	private void sendViseme(int visemeID){

		// The ID is used directly as an index, so it must lie in 0..visemesList.length-1.
		String visemeName = visemesList[visemeID];

		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 33);
			// The packet carries a count followed by that many IDs; only one is ever sent here.
			int numVisemes = 1;
			mySender.write(numVisemes);
			mySender.write(visemeID);
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();
			if (verbose) {
				System.out.println("Sent viseme: "+  visemeName + " with ID " +visemeID );
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}
	}


	/**
	 * Sends a lookat command
	 * It checks the target within the range supported. 
	 */
	public void sendLookat(float[] target){
		if (target.length!=3){
			System.out.println("ERROR: I need values X,Y,Z length of 3");
			return;
		}

		Vec3 targetV3 = new Vec3(target);

		sendLookat(targetV3);

	}

	/**
	 * Sends a lookat command
	 * It checks the target within the range supported. 
	 */
	private void sendLookat(Vec3 target) {

		// Check the range of supported values
		// return if its out of range
		boolean check =true;
		// The value is written before "&& check", so every axis is tested and each failing axis
		// prints its own message.
		check = checkRange(target.getX(), -300f, 300f, "Error: Value of X of target out of range") && check;
		check = checkRange(target.getY(), -300f, 300f, "Error: Value of Y of target out of range") && check;
		// Z has a positive minimum of 20, unlike X and Y, which are symmetric around zero.
		check = checkRange(target.getZ(), 20f, 400f, "Error: Value of Z of target out of range") && check;
		if (check==false)
			return;


		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 48);
			mySender.write(target.getX());
			mySender.write(target.getY());	
			mySender.write(target.getZ());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();
			if (verbose) {
				System.out.println("Sent lookat: " + target.toString());
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}

	}

	/**
	 * Sends an IK position. The order of the pose needs to be [x,y,z,t,n]
	 * It checks the values within the range supported.
	 */
	public void sendIK(float[] ik_position){

		// Check first the length of the values
		if (ik_position.length!=5){
			System.out.println("ERROR: I need X,Y,Z,Theta,Neck, length of 5");
			return;
		}

		DragonLogicalPose ik = new DragonLogicalPose(
				ik_position[0],
				ik_position[1],
				ik_position[2],
				ik_position[3],
				ik_position[4]);

		sendIK(ik);

	}


	/**
	 * Sends an IK position
	 * It checks the values within the range supported.
	 */
	private void sendIK(DragonLogicalPose ik) {

		// Check the range of supported values
		// return if its out of range
		boolean check = true;
		// Here "check &&" comes first, so testing stops at the first failure and only that message
		// is printed.
		check = check && checkRange(ik.getX(), -7.619959831237793, 7.394219875335693,"Error: Value of X of ik out of range with value"+ ik.getX()	        );
		check = check && checkRange(ik.getY(), -2.4999899864196777, 4.848879814147949,"Error: Value of Y of ik out of range with value"+ ik.getY());
		check = check && checkRange(ik.getZ(), -7.619999885559082, 7.619999885559082,"Error: Value of Z of ik out of range with value"+ ik.getZ());
		check = check && checkRange(ik.getTheta(), -0.7853900194168091, 0.7621200084686279,"Error: Value of Theta of ik out of range with value"+ ik.getTheta());
		check = check && checkRange(ik.getNeck(), -0.17452000081539154, 0.7621200084686279,"Error: Value of Neck of ik out of range with value"+ ik.getNeck());

		// Filter values
		ik.setX(this.ik_X_filter.filter((float)ik.getX()));
		ik.setY(this.ik_Y_filter.filter((float)ik.getY()));
		ik.setZ(this.ik_Z_filter.filter((float)ik.getZ()));
		ik.setTheta(this.ik_Theta_filter.filter((float)ik.getTheta()));
		ik.setNeck(this.ik_Neck_filter.filter((float)ik.getNeck()));

		// Double check after filtering
		check = check && checkRange(ik.getX(), -7.619959831237793, 7.394219875335693,"Error: Value of X of ik out of range");
		check = check && checkRange(ik.getY(), -2.4999899864196777, 4.848879814147949,"Error: Value of Y of ik out of range");
		check = check && checkRange(ik.getZ(), -7.619999885559082, 7.619999885559082,"Error: Value of Z of ik out of range");
		check = check && checkRange(ik.getTheta(), -0.7853900194168091, 0.7621200084686279,"Error: Value of Theta of ik out of range");
		check = check && checkRange(ik.getNeck(), -0.17452000081539154, 0.7621200084686279,"Error: Value of Neck of ik out of range");

		if (check==false)
			return;


		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 53);
			mySender.write((float)ik.getX());
			mySender.write((float)ik.getY());	
			mySender.write((float)ik.getZ());
			mySender.write((float)ik.getTheta());	
			mySender.write((float)ik.getNeck());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();
			if (verbose) {
				System.out.println("Sent ik position: " + ik.toString());
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}

	}

	/**
	 * Sends a pose. The order of the pose needs to be [x,y,z,t]
	 * It checks the values within the range supported.
	 */
	public void sendPose(float[] ik_pose){

		// Check first the length of the values
		if (ik_pose.length!=4){
			System.out.println("ERROR: I need X,Y,Z,Theta length of 4");
			return;
		}

		DragonLogicalPose ik = new DragonLogicalPose(
				ik_pose[0],
				ik_pose[1],
				ik_pose[2],
				ik_pose[3],
				Double.NaN);

		sendPose(ik);

	}

	/**
	 * Sends a Pose
	 * It checks the values within the range supported.
	 */
	private void sendPose(DragonLogicalPose pose) {

		// Check the range of supported (normalized) values
		// return if its out of range
		boolean check = true;
		// Pose values are normalized, so every component must lie in [-1, 1].
		check = check && checkRange(pose.getX(), -1.0, 1.0,"Error: Value of X of pose out of range");
		check = check && checkRange(pose.getY(), -1.0, 1.0,"Error: Value of Y of pose out of range");
		check = check && checkRange(pose.getZ(), -1.0, 1.0,"Error: Value of Z of pose out of range");
		check = check && checkRange(pose.getTheta(), -1.0, 1.0,"Error: Value of Theta of pose out of range");


		if (check==false)
			return;


		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 10);
			mySender.write((float)pose.getX());
			mySender.write((float)pose.getY());	
			mySender.write((float)pose.getZ());
			mySender.write((float)pose.getTheta());
			mySender.write(Float.NaN); // no neck input, send nan
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();
			if (verbose) {
				System.out.println("Sent pose position: " + pose.toString());
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}

	}
	
	/**
	 * Sends audio data to DragonBot 
	 */
	public void sendAudio(AudioData audioData)
	{

		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 4);
			// The leading 1 is written before the sample rate and the audio bytes; the receiver
			// expects this layout.
			mySender.write(1);
			mySender.write(audioData.getSampleRate());
			mySender.write(audioData.getData(),0,audioData.getLength());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();
			if (verbose) {
				System.out.println("Sent audio with SampleRate: " + audioData.getSampleRate()+" Length: " + audioData.getLength());
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}
	}


	/**
	 * Sends a network debug packet and records the send time to measure the reply delay
	 */
	public void sendNetworkDebug(int packetID){

		checkForComm();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 51);
			mySender.write(packetID);
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			// Add it to running map
			runningHistoryPackets.put(packetID, System.currentTimeMillis());

			if (verbose) {
				System.out.println("Sent network debug with packet ID: " + packetID);
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}

	}

	/**
	 * Update local state of a given on-off control and send the whole list to DragonBot 
	 */
	public void sendOnOffControl(Constants.ONOFF_CTRL ctrl){

		// The local state is updated even when no sender exists, so isActivated reflects the
		// change even if it never reaches the robot.
		checkForComm();

		// Local update
		this.onoffcontrols[ctrl.index()] = ctrl.state();

		String text = ctrl.type()+ " control switched to " + ctrl.state();

		if(mySender != null)
		{
			mySender.startSubPacket((byte) 49, (byte) 52);

			// Send the whole list
			for (int i=0; i<this.onoffcontrols.length;i++)
				mySender.write(this.onoffcontrols[i]);

			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			if (verbose) {
				System.out.println("Sent " + text);
			}
		}
		else
		{
			System.out.println("ERROR: DragonBot not found");
		}

	}


	// =========================================================================================
	// Read functions
	// =========================================================================================

	/**
	 * Returns the current motion state  
	 */
	public String getMotionCurrent() {
		return motionCurrent;
	}

	/**
	 * Returns the current expression state  
	 */
	public String getExpressionCurrent() {
		return expressionCurrent;
	}

	/**
	 * Returns the current IK state  
	 */
	public float[] getIKCurrent() {
		return IKCurrent;
	}

	/**
	 * Returns the current pose state  
	 */
	public float[] getPoseTargetCurrent() {
		return poseLastRecieved;
	}

	/**
	 * Returns the current viseme state  
	 */
	public String getVisemeTargetCurrent() {
		return visemeTargetCurrent;
	}

	/**
	 * Returns the current lookat state  
	 */
	public float[] getLookatTargetCurrent() {
		return lookatTargetCurrent;
	}

	/**
	 * Returns the current frame per second (fps) of the behaviors rendering  
	 */
	public float getBehaviorFPS() {
		return BehaviorFPS;
	}

	/**
	 * Returns the current frame per second (fps) of the face display rendering  
	 */
	public float getFaceDisplayFPS() {
		return FaceDisplayFPS;
	}

	/**
	 * Returns an array list of the current network debugs  
	 */
	public ArrayList<String> getNetworkDebugMsgs() {
		// Copy
		ArrayList<String> temp = new ArrayList<String>(this.networkDebugMsgs);
		// Clear
		this.networkDebugMsgs.clear();
		return temp;
	}

	/**
	 * Returns the 'level of verbose' which indicates whether we print in console 
	 * information of send commands 
	 */
	public boolean getVerboseLevel() {
		return this.verbose;
	}

	/**
	 * Get current audio data 
	 */
	public AudioData getAudioDataRecieved() {
		return audioDataRecieved;
	}

	/**
	 * Get current camera data 
	 */
	public FrameBuffer getCameraDataReceived() {

		return this.cameraDataReceived.getColorImage();
	}

	/**
	 * Get current filter values for IK positions 
	 */
	public Float[] getIKfilters(){
		// Only the X filter is reported; all five filters get the same limits from setIKfilters,
		// so X stands for the others.
		return new Float [] {
				this.ik_X_filter.getVelocityLimit(),
				this.ik_X_filter.getAccelerationLimit()
		};
	}

	/**
	 * Get local value of the on-off control 
	 */
	public boolean isActivated(Constants.ONOFF_CTRL ctrl){

		// Cast the int value (1/0) to boolean value (true/false)
		return BooleanUtils.toBoolean(this.onoffcontrols[ctrl.index()]);
	}


	// =========================================================================================
	// Write functions
	// =========================================================================================

	/**
	 * Sets the verbose level in order to print in the console the communication sent 
	 */
	public void setVerboseLevel(boolean verbosity){
		this.verbose = verbosity;
	}

	/**
	 * Sets the value to filter changes for IK position (velocity and acceleration)
	 * The expected range is [0,1] at most 
	 */
	public void setIKfilters(float velocityLimit, float accelerationLimit){

		boolean check=true;
		// Both limits are tested so each out-of-range value prints, and the filters stay unchanged
		// if either fails.
		check = checkRange(velocityLimit, 0f, 1f, "Error: Value of velocityLimit is out of range (0,1)") && check;
		check = checkRange(accelerationLimit, 0f, 1f, "Error: Value of accelerationLimit is out of range (0,1)") && check;

		if (check == false)
			return;

		if (verbose) {
			System.out.println("Set logical dof Filter velocity: "+velocityLimit + "  acceleration: " + accelerationLimit);	
		}

		this.ik_X_filter.setAccelerationLimit(accelerationLimit);
		this.ik_X_filter.setVelocityLimit(velocityLimit);
		this.ik_Y_filter.setAccelerationLimit(accelerationLimit);
		this.ik_Y_filter.setVelocityLimit(velocityLimit);
		this.ik_Z_filter.setAccelerationLimit(accelerationLimit);
		this.ik_Z_filter.setVelocityLimit(velocityLimit);
		this.ik_Theta_filter.setAccelerationLimit(accelerationLimit);
		this.ik_Theta_filter.setVelocityLimit(velocityLimit);
		this.ik_Neck_filter.setAccelerationLimit(accelerationLimit);
		this.ik_Neck_filter.setVelocityLimit(velocityLimit);

	}


}
