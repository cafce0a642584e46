/*
 * Retrofit tag endpoints. The list call uses a fixed path plus a query map, create and update take
 * a full URL from the caller, and delete sends a DELETE request that carries a TagBean body.
 */
package app.api2

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.tag.TagBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface TagApi {

    /**
     * 获取标签列表
     */
    @GET("web/tag-srv/v0/tag/tag")
    fun getTags(@QueryMap params: Map<String, String>): Observable<BaseResp<List<TagBean>>>

    /**
     * 创建标签
     */
    @POST
    fun createTag(@Url url: String, @Body tag: TagBean): Observable<BaseResp<TagBean>>

    /**
     * 编辑标签
     */
    @PUT
    fun updateTag(@Url url: String, @Body tagBean: TagBean): Observable<BaseResp<TagBean>>

    /**
     * 删除标签（DELETE 请求需带请求体）
     */
    @HTTP(method = "DELETE", path = "web/tag-srv/v0/tag/tag/{tagId}", hasBody = true)
    fun deleteTag(@Path("tagId") tagId: String, @Body type: TagBean): Observable<BaseResp<TagBean>>
}
