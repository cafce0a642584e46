// Build tool: runs the served Jetifier (com.android.tools.build.jetifier:jetifier-processor) on one jar, as the
// Android build does (android.enableJetifier) for libraries written against the old support library: their
// references to android.support.* become the androidx.* classes the app uses.
// Usage: java -cp <jetifier-processor and its dependencies> tools/Jetify.java <in.jar> <out.jar>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
