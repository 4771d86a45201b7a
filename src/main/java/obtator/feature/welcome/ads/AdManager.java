/*
 * Talks to the ad service over HTTP. It fetches the next ad's JSON description, downloads its
 * image into the ad cache directory and reports impressions and clicks by tracking id. fetchImage
 * or loadLocalImage sets currentPayload, and the report methods read it, so an image must be
 * fetched before anything is reported. requestImage prefetches through saveImageToCache without
 * touching currentPayload, so later reports still refer to the ad on screen. Every request runs
 * synchronously inside sendRequest, whose future is already complete when returned.
 */
package obtator.feature.welcome.ads;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;

import jutils.json.JsonException;
import jutils.json.JsonReader;
import obtator.feature.welcome.AdCacheEntry;
import obtator.feature.welcome.AdCacheProvider;
import obtator.jutils.AppLog;
import obtator.jutils.RemoteFile;
import obtator.jutils.StringUtils;

public class AdManager {

    private static final org.apache.logging.log4j.Logger LOG = LogManager.getLogger(AdManager.class);

    private static final String HEADER_ACCEPT = "Accept";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String HEADER_USERNAME = "X-USERNAME";

    /**
     * Set by loadLocalImage when the cached file exists, even if reading it fails. Also set by
     * downloadImage on every OK response, possibly to null when parsing fails.
     */
    private AdImagePayload currentPayload;
    /**
     * Only stored here; AdImagePanel sets it to true once an image is shown.
     */
    private boolean paused;

    public boolean getPaused() {
        return paused;
    }

    public AdImagePayload getCurrentPayload() {
        return currentPayload;
    }

    public void setPaused(boolean v) {
        paused = v;
    }

    /**
     * Report image shown for the current ad
     */
    public void reportImageShown() {
        if (currentPayload != null) {
            AdRequest request = new AdRequest()
                    .setTrackingId(currentPayload.getId());
            // The returned future is not observed; failures are only logged inside sendRequest.
            sendRequest(AdRequestType.IMAGE_SHOWN, request);
        } else {
            LOG.error("AdManager: you should have requested image first");
        }
    }

    /**
     * Report image clicked for the current ad
     */
    public void reportImageClicked() {
        if (currentPayload != null) {
            AdRequest request = new AdRequest()
                    .setTrackingId(currentPayload.getId());
            sendRequest(AdRequestType.IMAGE_CLICKED, request);
        } else {
            LOG.error("AdManager: you should have requested image first");
        }
    }

    /**
     * Request image for specific client and size to save in cache
     */
    public CompletableFuture<Void> requestImage(final String clientId, final AdImageSize size) {
        LOG.info("AdsManager: request image to put in cache");
        AdRequest req = new AdRequest();
        // The clientId goes out both as a URL-independent username header and on the request;
        // AdImagePanel passes its placement string here.
        req
                .setUsername(clientId)
                .setSize(size.parameter());
        AdRequestType type = AdRequestType.NEXT_AD;
        // The future completes once saveImageToCache has returned; exceptions it throws are handed
        // to AppLog::logFailure.
        return sendRequest(type, req)
                .thenAccept(response -> saveImageToCache(type, response))
                .whenComplete(AppLog::logFailure);
    }


    /**
     * Get image by specific client ID and size
     *
     * @param clientId the client id
     * @param size     the image size
     * @return CompletableFuture<Image>
     */
    public CompletableFuture<Image> fetchImage(final String clientId, final AdImageSize size) {
        // A usable cached image short-circuits the network entirely.
        final Image localImage = loadLocalImage();
        if (localImage != null) {
            return CompletableFuture.completedFuture(localImage);
        }
        AdRequest req = new AdRequest();
        req
                .setUsername(clientId)
                .setSize(size.parameter());
        AdRequestType type = AdRequestType.NEXT_AD;
        // thenApply on an already completed future runs downloadImage immediately on the calling
        // thread.
        return sendRequest(type, req)
                .thenApply(response -> downloadImage(type, response))
                .whenComplete(AppLog::logFailure);
    }

    /**
     * Request local image from cache
     *
     * @return Image or null
     */
    private Image loadLocalImage() {
        BufferedImage localImage = null;
        AdCacheEntry cacheEntry = AdCacheProvider.getCacheEntry();
        if (cacheEntry.isActive()) {
            String cached = cacheEntry.getImage();
            if (AppLog.isNotEmpty(cached)) {
                // The file name is appended directly to getCacheDir(), so that string must already
                // end with a path separator.
                File local = new File(AdCacheProvider.getCacheDir() + cached);
                if (local.exists()) {
                    // Set before reading. If ImageIO throws, null is returned and fetchImage goes
                    // to the network, where an OK response replaces this payload.
                    currentPayload = cacheEntry.toPayload();
                    try {
                        localImage = ImageIO.read(local);
                    } catch (Exception ex) {
                        LOG.catching(ex);
                    }
                }
            }
        }
        return localImage;
    }

    /**
     * Never completes exceptionally and never with null: every outcome becomes an AdResponse. A
     * thrown exception is mapped to status 404, so callers treat network errors like "no ad
     * available".
     */
    private CompletableFuture<AdResponse> sendRequest(final AdRequestType type, final AdRequest request) {
        final String reqString = request.buildUrl(type);
        LOG.info("AdManager: " + type + " request " + reqString);
        RemoteFile remoteFile = new RemoteFile(reqString);
        CompletableFuture<AdResponse> futureResponse = new CompletableFuture<>();
        try {
            HttpURLConnection connection = remoteFile.openConnection();
            connection.setRequestMethod(type.requestMethod());
            // Only NEXT_AD requests set a username; impression and click reports go out without
            // this header.
            if (request.getUsername() != null) {
                connection.setRequestProperty(HEADER_USERNAME, request.getUsername());
                LOG.info("AdManager: sending request with header " + HEADER_USERNAME);
            }
            connection.setRequestProperty(HEADER_ACCEPT, CONTENT_TYPE_JSON);
            connection.connect();
            int responseStatus = connection.getResponseCode();
            switch (responseStatus) {
                case HttpURLConnection.HTTP_OK:
                    LOG.info("AdManager: " + type + " request is ok");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String rawResponse;
                    try {
                        // Lines are joined with no separator, so line breaks in the body are
                        // dropped; the body is decoded as UTF-8.
                        rawResponse = reader.lines().collect(Collectors.joining());
                    } finally {
                        reader.close();
                    }
                    LOG.info("AdManager: " + type + " receive raw response " + rawResponse);
                    futureResponse.complete(new AdResponse(rawResponse, responseStatus));
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    LOG.info("AdManager: " + type + " ad is not available");
                    // The error body is closed unread to release the connection.
                    obtator.jutils.FileUtils.closeQuietly(connection.getErrorStream());
                    futureResponse.complete(new AdResponse("", responseStatus));
                    break;
                default:
                    InputStream errorStream = connection.getErrorStream();
                    // getErrorStream can be null, and then nothing is logged for this status.
                    if (errorStream != null) {
                        LOG.error("AdManager: " + type + " service " + responseStatus);
                        errorStream.close();
                    }
                    futureResponse.complete(new AdResponse("", responseStatus));
                    break;
            }
        } catch (Exception ex) {
            LOG.catching(ex);
            futureResponse.complete(new AdResponse("", HttpURLConnection.HTTP_NOT_FOUND));
        }
        return futureResponse;
    }

    /**
     * Parse json response
     *
     * @param json the response body
     */
    private AdImagePayload parsePayload(final String json) {
        // Returns null for an empty body or a JsonException; in the second case the log line below
        // prints "null".
        AdImagePayload payload = null;
        try {
            if (StringUtils.isEmpty(json)) {
                LOG.info("AdManager: empty json response");
                return null;
            }
            payload = JsonReader.parse(json, AdImagePayload.class);
        } catch (JsonException ex) {
            LOG.catching(ex);
        }
        LOG.info("AdsManager: parsed json object: \n" + payload);
        return payload;
    }


    private String localPathFor(final AdImagePayload payload) {
        final String remote = payload.getImagePath();
        // Keeps the part after the last slash: "/img/a/banner.png" yields "banner.png". With no
        // slash, lastIndexOf gives -1 and the whole path is kept, so files of the same name from
        // different folders share one cache file.
        String fileName = remote.substring(remote.lastIndexOf("/") + 1);
        return AdCacheProvider.getCacheDir() + fileName;
    }

    /**
     * Download image from response. Response has all information about how to get image
     *
     * @param type     the request type
     * @param response the http response
     * @return BufferedImage
     */
    private Image downloadImage(final AdRequestType type, final AdResponse response) {
        BufferedImage result = null;
        // Short-circuiting means currentPayload changes only when the status is OK; it is then
        // overwritten even if parsing yields null.
        if (response != null && response.getStatus() == HttpURLConnection.HTTP_OK
                && (currentPayload = parsePayload(response.getBody())) != null) {
            String saveToPath = localPathFor(currentPayload);
            File remote = new File(saveToPath);
            if (remote.exists()) {
                try {
                    result = ImageIO.read(remote);
                } catch (Exception ex) {
                    LOG.catching(ex);
                }
            } else {
                // imagePath is appended directly to the host, so it must be a path relative to
                // that host.
                String imageUrl = type.getHost() + currentPayload.getImagePath();
                try {
                    URL url = new URL(imageUrl);
                    // The image is decoded here and then fetched a second time through openStream
                    // to write the cache file. If that copy fails, the decoded result is still
                    // returned because the catch only logs.
                    result = ImageIO.read(url);
                    // save to cache
                    File targetPath = new File(AdCacheProvider.getCacheDir());
                    // The cache directory is never created here; without it the image is shown but
                    // not cached.
                    if (targetPath.exists()) {
                        InputStream in = url.openStream();
                        try {
                            // Files.copy without options throws if the file already exists, which
                            // the exists check above makes unlikely.
                            java.nio.file.Files.copy(in, Paths.get(saveToPath));
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception ex) {
                    LOG.catching(ex);
                }
            }
        } else {
            LOG.error("AdsManager: get next image failed with status " + (response == null ? null : response.getStatus()));
        }
        return result;
    }

    private void saveImageToCache(final AdRequestType type, final AdResponse response) {
        // response is never null because sendRequest always completes with an AdResponse.
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            AdImagePayload payload = parsePayload(response.getBody());
            if (payload == null) {
                return;
            }
            String saveToPath = localPathFor(payload);
            LOG.info("AdsManager: try to save image  in" + saveToPath);
            File remote = new File(saveToPath);
            // The cache entry is updated before the download, so it can name a file that never
            // arrives; loadLocalImage then finds the file missing and falls back to the network.
            AdCacheProvider.getCacheEntry().applyPayload(payload);
            if (!remote.exists()) {
                String imageUrl = type.getHost() + payload.getImagePath();
                try {
                    URL url = new URL(imageUrl);
                    File targetPath = new File(AdCacheProvider.getCacheDir());
                    if (targetPath.exists()) {
                        InputStream in = url.openStream();
                        try {
                            java.nio.file.Files.copy(in, Paths.get(saveToPath));
                        } finally {
                            in.close();
                        }
                        LOG.info("AdsManager: saved ads image " + saveToPath);
                    }
                } catch (Exception ex) {
                    LOG.catching(ex);
                }
            }
        } else {
            LOG.error("AdsManager: request image to put in cache failed " + response.getStatus());
        }
    }
}
