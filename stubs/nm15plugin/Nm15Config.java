package nm15plugin;

/**
 * Replacement for the maker's Node Manager plug-in settings: the sensor that reads the inlet
 * temperature, -1 when none is configured.
 */
public class Nm15Config {
	public static int thermalSensorNum = -1;
}
