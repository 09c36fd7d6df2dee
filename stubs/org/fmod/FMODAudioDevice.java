package org.fmod;

/** Stand-in for FMOD's audio output device (a device, not rebuilt here): a() starts output, b() stops it. */
public class FMODAudioDevice
{
	public static volatile boolean running;

	public void a()
	{
		running = true;
	}

	public void b()
	{
		running = false;
	}
}
