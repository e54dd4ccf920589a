package prg.content.dragonbot.teleopstandalone;

/**
 * Sound as bytes at a sample rate: a buffer, how much of it is used, and how many packets came in.
 */
public class AudioData
{
    protected int sampleRate, length, packetCount;
    protected byte[] data;

    /**
     * length and packetCount start at 0. The buffer never grows, so bufferSize bounds any length
     * worth setting.
     */
    public AudioData(int sampleRate, int bufferSize)
    {
        this.sampleRate = sampleRate;
        data = new byte[bufferSize];
    }

    public int getSampleRate()
    {
        return sampleRate;
    }

    public byte[] getData()
    {
        // This is the live buffer: writing into it fills this object.
        return data;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public int getPacketCount()
    {
        return packetCount;
    }

    public void incrementPacketCount()
    {
        packetCount++;
    }
}
