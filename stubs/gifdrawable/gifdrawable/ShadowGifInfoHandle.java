// Stand-in for android-gif-drawable's native GIF decoder (GifInfoHandle natives, library "pl_droidsonroids_gif"): the file is decoded with javax.imageio's GIF reader and its frames are played into the drawable's bitmap.
package gifdrawable;

import android.graphics.Bitmap;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifIOException;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /** An opened GIF: its screen size, its frames composed onto the screen, their delays and where playing stands. */
    static final class Gif {
        int width, height;
        final List<int[]> frames = new ArrayList<int[]>();
        final List<Integer> delays = new ArrayList<Integer>();
        int current = -1;
        long nextFrameTime, remainder = -1;
    }

    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<Long, Gif>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        try (InputStream in = new FileInputStream(path)) {
            return open(in);
        } catch (GifIOException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw error(101); // OPEN_FAILED
        } catch (IOException e) {
            throw error(102); // READ_FAILED
        }
    }

    /** The file's descriptor stays open: its owner closes it. */
    @Implementation
    protected static long openFd(FileDescriptor fd, long offset) throws GifIOException {
        FileInputStream in = new FileInputStream(fd);
        try {
            in.getChannel().position(offset);
        } catch (IOException e) {
            throw error(102); // READ_FAILED
        }
        return open(in);
    }

    private static long open(InputStream source) throws GifIOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(source)) {
            if (!reader.getOriginatingProvider().canDecodeInput(in)) {
                throw error(103); // NOT_GIF_FILE
            }
            reader.setInput(in);
            Gif gif = new Gif();
            Element screen = node(reader.getStreamMetadata(), "LogicalScreenDescriptor");
            gif.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            gif.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            BufferedImage canvas = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                IIOMetadata meta = reader.getImageMetadata(i);
                Element at = node(meta, "ImageDescriptor");
                Element control = node(meta, "GraphicControlExtension");
                BufferedImage image = reader.read(i);
                int x = Integer.parseInt(at.getAttribute("imageLeftPosition"));
                int y = Integer.parseInt(at.getAttribute("imageTopPosition"));
                int[] before = canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width);
                canvas.getGraphics().drawImage(image, x, y, null);
                gif.frames.add(canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
                gif.delays.add(control == null ? 100 : Integer.parseInt(control.getAttribute("delayTime")) * 10);
                String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
                if (disposal.equals("restoreToBackgroundColor")) {
                    canvas.setRGB(x, y, image.getWidth(), image.getHeight(), new int[image.getWidth() * image.getHeight()], 0, image.getWidth());
                } else if (disposal.equals("restoreToPrevious")) {
                    canvas.setRGB(0, 0, gif.width, gif.height, before, 0, gif.width);
                }
            }
            if (count == 0) {
                throw error(1000); // NO_FRAMES
            }
            long id = NEXT.getAndIncrement();
            GIFS.put(id, gif);
            return id;
        } catch (GifIOException e) {
            throw e;
        } catch (IOException e) {
            throw error(103); // NOT_GIF_FILE
        } finally {
            reader.dispose();
        }
    }

    private static GifIOException error(int code) {
        return ReflectionHelpers.callStaticMethod(GifIOException.class, "fromCode", ReflectionHelpers.ClassParameter.from(int.class, code));
    }

    private static Element node(IIOMetadata meta, String name) {
        NodeList nodes = ((Element) meta.getAsTree(meta.getNativeMetadataFormatName())).getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    /** Draws the next frame into the bitmap; answers the time until the one after it is due. */
    @Implementation
    protected static long renderFrame(long ptr, Bitmap bitmap) {
        Gif gif = GIFS.get(ptr);
        synchronized (gif) {
            gif.current = (gif.current + 1) % gif.frames.size();
            bitmap.setPixels(gif.frames.get(gif.current), 0, gif.width, 0, 0, gif.width, gif.height);
            int delay = gif.delays.get(gif.current);
            gif.nextFrameTime = SystemClock.uptimeMillis() + delay;
            return delay;
        }
    }

    @Implementation
    protected static void saveRemainder(long ptr) {
        Gif gif = GIFS.get(ptr);
        gif.remainder = Math.max(0, gif.nextFrameTime - SystemClock.uptimeMillis());
    }

    @Implementation
    protected static long restoreRemainder(long ptr) {
        Gif gif = GIFS.get(ptr);
        long remainder = gif.remainder;
        gif.remainder = -1;
        return remainder;
    }

    @Implementation
    protected static void free(long ptr) {
        GIFS.remove(ptr);
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return GIFS.get(ptr).width;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return GIFS.get(ptr).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return GIFS.get(ptr).frames.size();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long ptr) {
        return GIFS.get(ptr).current;
    }

    @Implementation
    protected static boolean isOpaque(long ptr) {
        for (int[] frame : GIFS.get(ptr).frames) {
            for (int pixel : frame) {
                if (pixel >>> 24 != 0xFF) {
                    return false;
                }
            }
        }
        return true;
    }
}
