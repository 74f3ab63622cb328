/*
 * Builds a list of PushTarget entries, each pairing this app's package name with a target package,
 * and hands the list to PushClient2.send, returning its result. The three methods differ only in
 * how many targets they build and whether a PushConfig fills the longer PushTarget constructor.
 */
package app.push.notify;

import android.content.Context;

import pushclient.PushClient2;

import java.util.ArrayList;
import java.util.List;

import pushmodel.PushConfig;
import pushmodel.PushTarget;

public class PushSender {
    public static boolean sendToPackages(Context context,List<String> pkgList){
        List<PushTarget> targetList=new ArrayList<>();
        String packageName=context.getPackageName();
        // A null or empty list is not rejected: send is still called, with an empty target list.
        if(pkgList!=null && pkgList.size()!=0){
            for (String pkg: pkgList) {
                targetList.add(new PushTarget(packageName,pkg));
            }
        }
        return PushClient2.send(context,targetList);
    }
    public static boolean sendToPackage(Context context,String pkg){
        List<PushTarget> targetList=new ArrayList<>();
        String packageName=context.getPackageName();
        targetList.add(new PushTarget(packageName,pkg));
        return PushClient2.send(context,targetList);
    }

    public static boolean sendWithConfig(Context context,String targetPackage,PushConfig config){
        List<PushTarget> targetList=new ArrayList<>();
        String packageName=context.getPackageName();
        PushTarget target;
        // Without a config the short constructor is used. With one, its type, ids and extras are
        // passed in, and the sixth argument is null.
        if(config==null){
            target=new PushTarget(packageName,targetPackage);
        }else{
            target=new PushTarget(config.getType(),packageName,config.getMessageId(),config.getTaskId(),targetPackage,null,config.getStatExtra(),config.getExtra());
        }
        targetList.add(target);
        return PushClient2.send(context,targetList);
    }
}
