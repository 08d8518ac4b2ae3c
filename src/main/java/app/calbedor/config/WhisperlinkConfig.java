/*
 * Reads one package's XML resource describing its services and turns each service element into a
 * ServiceDescription. The root must be a calbedor element. Its children other than services are
 * skipped along with their whole subtree. Inside services, each service element's child tags fill
 * a fresh GetLocalServiceArgs, which then becomes the description. Results are appended to
 * serviceList, and their IDs are concatenated into servicesSummary for a log line. Any throwable
 * raised while parsing escapes unchanged through rethrow.
 */
package app.calbedor.config;

import android.content.Context;
import android.content.res.XmlResourceParser;

import app.util.AndroidUtils;
import app.device.rpc.EncryptionMode;
import app.device.rpc.ServiceFeatures;
import app.device.rpc.Visibility;
import app.discovery.DescribedDiscoverable;
import app.discovery.Discoverable;
import app.device.rpc.DeregisterUserListenerArgs;
import app.platform.GetLocalServiceArgs;
import util.text.StringFormatter;
import app.support.AppLog;

import java.util.LinkedList;
import java.util.List;

public class WhisperlinkConfig {
    private static final String TAG = "WhisperlinkConfig";
    public List<DescribedDiscoverable> serviceList = new LinkedList();
    public List<Discoverable> serviceInfoList = new LinkedList();
    public final Context context;
    public final DeregisterUserListenerArgs listener;
    public String packageName;
    public String servicesSummary;

    public WhisperlinkConfig(Context context, DeregisterUserListenerArgs listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * serviceList keeps growing across calls, while servicesSummary is reset on each call and
     * packageName is overwritten.
     */
    public void parse(XmlResourceParser parser, String packageName) {
        this.packageName = packageName;

        try {
            parser.next();
            this.servicesSummary = "";
            // Two next() calls must land on the calbedor start tag; otherwise an error is logged
            // and nothing is added.
            if (parser.next() == 2 && parser.getName().equals("calbedor")) {
                // Continues only while the next event is another child start tag; any text or end
                // tag ends the scan of the root's children.
                while (parser.next() == 2) {
                    if (!parser.getName().equals("services")) {
                        if (parser.getEventType() != 2) {
                            throw new IllegalStateException();
                        }

                        // Skip this element and all of its children.
                        int depth = 1;

                        // Depth counts open tags below the skipped element. For a skipped element
                        // a holding an empty child b, depth goes 1, then 2 at b's start, 1 at b's
                        // end and 0 at a's end, with text leaving it unchanged. This leaves the
                        // parser on a's end tag, so the outer next() reaches its sibling.
                        while (depth != 0) {
                            switch (parser.next()) {
                                case 2:
                                    ++depth;
                                    break;
                                case 3:
                                    --depth;
                            }
                        }
                    } else {
                        List services = this.serviceList;

                        // One pass per service element; the loop stops at the first event that is
                        // not a service start tag, normally the services end tag.
                        while (parser.next() == 2 && parser.getName().equals("service")) {
                            ServiceDescription service = null;
                            GetLocalServiceArgs args = new GetLocalServiceArgs();
                            args.context = this.context;
                            args.packageName = this.packageName;

                            // Each handler below consumes its child through the child's end tag,
                            // using nextText() or a nested loop, so the next() here yields the
                            // following child or the service end tag.
                            while (true) {
                                if (parser.next() != 2) {
                                    // When no ID was read, service stays null and that null is
                                    // still appended, so serviceList can hold null entries.
                                    if (!AndroidUtils.isEmpty(args.deviceId)) {
                                        // IDs are joined with no separator, so services a and b
                                        // give the summary ab.
                                        this.servicesSummary += args.deviceId + "";
                                        service = new ServiceDescription(args);
                                    } else {
                                        AppLog.error(TAG, "Invalid Calbedor XML, Service ID must be specified", null);
                                    }

                                    services.add(service);
                                    break;
                                }

                                String tagName = parser.getName();
                                if (tagName.equals("")) {
                                    args.deviceId = parser.nextText();
                                } else if (tagName.equals("accessLevel")) {
                                    Visibility accessLevel = Visibility.fromString(parser.nextText());
                                    if (accessLevel != null) {
                                        args.appChannels.add(accessLevel);
                                    } else {
                                        AppLog.error(TAG, "Invalid Calbedor XML, Access Level Not Parsed", null);
                                    }
                                } else if (tagName.equals("accessLevels")) {
                                    // The plural wrapper tags read every child element's text the
                                    // same way; the nested loop ends on the wrapper's end tag.
                                    while (parser.next() == 2) {
                                        Visibility accessLevel = Visibility.fromString(parser.nextText());
                                        if (accessLevel != null) {
                                            args.appChannels.add(accessLevel);
                                        } else {
                                            AppLog.error(TAG, "Invalid Calbedor XML, Access Level Not Parsed", null);
                                        }
                                    }
                                } else if (tagName.equals("security")) {
                                    EncryptionMode security = EncryptionMode.fromString(parser.nextText());
                                    if (security != null) {
                                        args.serviceEntries.add(security);
                                    } else {
                                        AppLog.error(TAG, "Invalid Calbedor XML, Security Level Not Parsed", null);
                                    }
                                } else if (tagName.equals("securities")) {
                                    while (parser.next() == 2) {
                                        EncryptionMode security = EncryptionMode.fromString(parser.nextText());
                                        if (security != null) {
                                            args.serviceEntries.add(security);
                                        } else {
                                            AppLog.error(TAG, "Invalid Calbedor XML, Security Level Not Parsed", null);
                                        }
                                    }
                                } else if (tagName.equals("startAction")) {
                                    // startAction feeds customAction and startService feeds
                                    // customService; when both are given,
                                    // ServiceDescription.refresh uses the action.
                                    args.model = parser.nextText();
                                } else if (tagName.equals("startService")) {
                                    args.brand = parser.nextText();
                                } else if (tagName.equals("flags")) {
                                    while (parser.next() == 2) {
                                        ServiceFeatures flag = ServiceFeatures.fromString(
                                                parser.nextText());
                                        if (flag != null) {
                                            args.deviceChannels.add(flag);
                                        } else {
                                            AppLog.error(TAG, "Invalid Calbedor XML, Security Level Not Parsed", null);
                                        }
                                    }
                                } else if (tagName.equals("version")) {
                                    String versionText = parser.nextText();

                                    try {
                                        // Text outside the short range, such as 40000, also throws
                                        // NumberFormatException and is only logged, leaving
                                        // args.port unchanged.
                                        args.port = Short.valueOf(versionText);
                                    } catch (NumberFormatException e) {
                                        StringFormatter.log("Invalid Calbedor XML, Version Level Not Parsed:",
                                                versionText, TAG, null);
                                    }
                                } else if (tagName.equals("appData")) {
                                    // appData text becomes the token that ServiceDescription
                                    // sanitizes into serviceName.
                                    args.token = parser.nextText();
                                } else {
                                    StringFormatter.log("Imparseable Tag ", tagName, TAG, null);
                                }
                            }
                        }
                    }
                }

                AppLog.info3(TAG, "Found services: " + this.servicesSummary + " for package: " + this.packageName, null);
                // The parser is closed in both branches; only the error log depends on ending on
                // the calbedor end tag.
                if (parser.getEventType() == 3 && parser.getName().equals("calbedor")) {
                    parser.close();
                } else {
                    AppLog.error(TAG, "Invalid Calbedor XML, aborting", null);
                    parser.close();
                }
            } else {
                AppLog.error(TAG, "Invalid Calbedor XML, aborting", null);
            }
        } catch (Throwable e) {
            // Checked exceptions from the parser, such as I/O or XML errors, pass through
            // unwrapped.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns. The RuntimeException return type only lets the caller write throw
        // rethrow(e), so the compiler sees that path end. The unchecked cast lets T be inferred as
        // an unchecked type.
        throw (T) thrown;
    }
}
