package zz;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ZzWorkScratchTest {
    @Test public void t() {
        android.view.LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(com.selrivo.youpu.R.layout.activity_outchecking_upload, null);
        android.view.LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(com.selrivo.youpu.R.layout.activity_outchecking_position, null);
    }
}
