/*
 * Carries the page's list of posters, and each Poster inherits every ShareBean field and adds its
 * template's name, so a poster can be shared like any ShareBean.
 */
package kuwo.cn.login.thrid.share;

import java.io.Serializable;
import java.util.List;

/**
 * 海报分享（页面给出）：几张海报，每张是一个模板的图片（imgUrl：data:URL、网址或文件路径），可带分享的标题、描述、链接
 */
public class ShareBitmapBean implements Serializable {
    private List<Poster> posters;

    public List<Poster> getPosters() {
        return posters;
    }

    public static class Poster extends ShareBean {
        private String templateName;

        public String getTemplateName() {
            return templateName;
        }
    }
}
