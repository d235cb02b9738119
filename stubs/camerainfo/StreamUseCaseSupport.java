// Stand-in for a camera library's stream-use-case option key.
package camerainfo;

import cameraimpl.ConfigOption;

public final class StreamUseCaseSupport {
    public static final ConfigOption OPTION = new ConfigOption("camera2.streamSpec.streamUseCase");
}
